/*
 * Working replacement for the WordPress admin-ajax endpoint that the app asks for fines
 * (action=wpmultas_search, criteria=<cedula>), which can't be had here. It answers on
 * 127.0.0.1 from a data file of people and their fines, stubs/multas.txt.
 * Start: java stubs/wpmultas/MultasServer.java [port, 8089] [data file, stubs/multas.txt]
 */
package wpmultas;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MultasServer {

	public static final String PATH = "/wp-admin/admin-ajax.php";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/multas.txt"));
		System.out.println("multas.api_url=http://127.0.0.1:" + port + PATH);
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, exchange -> {
			Map<String, String> form = new HashMap<>();
			// Reads only the form body; WordPress's admin-ajax also takes the action from the
			// query string.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] field = pair.split("=", 2);
				form.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
			}
			// WordPress answers 0 to an action that nobody registered
			boolean known = "wpmultas_search".equals(form.get("action"));
			byte[] body = (known ? search(form.getOrDefault("criteria", ""), data) : "0").getBytes(UTF_8);
			// Every reply, the 0 included, is labelled JSON here; admin-ajax itself labels its
			// replies text/html unless the handler sets another type.
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(known ? 200 : 400, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String search(String cedula, Path data) throws IOException {
		String nombre = null;
		StringBuilder rows = new StringBuilder();
		int count = 0;
		for (String line : Files.readAllLines(data, UTF_8)) {
			String[] f = line.split("\t");
			if (f.length < 5 || !f[0].equals(cedula)) {
				continue;
			}
			nombre = f[1].equals("-") ? null : f[1];
			rows.append("<tr><td>").append(f[2]).append("</td><td>").append(f[3])
					.append("</td><td>RD$ ").append(f[4]).append("</td></tr>");
			count++;
		}
		if (count == 0) {
			String message = "No se encontraron multas para la cedula " + cedula;
			return "{\"result\":{\"nombre\":null,\"multas\":\"\"},\"message\":" + quote(message) + ",\"error\":true}";
		}
		String multas = "<html><body><h3>" + count + " multa(s)</h3><table>"
				+ "<tr><th>Fecha</th><th>Infraccion</th><th>Monto</th></tr>" + rows + "</table></body></html>";
		return "{\"result\":{\"nombre\":" + (nombre == null ? "null" : quote(nombre)) + ",\"multas\":" + quote(multas)
				+ "},\"message\":" + quote("Se encontraron " + count + " multa(s)") + ",\"error\":null}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
