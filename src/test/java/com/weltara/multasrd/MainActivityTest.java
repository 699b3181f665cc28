package com.weltara.multasrd;

import static com.weltara.multasrd.StartApp.page;
import static com.weltara.multasrd.StartApp.search;
import static com.weltara.multasrd.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import wpmultas.MultasServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;

	@After
	public void stopServer() {
		// Null when the test started no server.
		if (server != null) {
			server.stop(0);
		}
	}

	// the port of multas.api_url in pom.xml
	private MainActivity launchWithServer() throws Exception {
		// The data file is read on every request, relative to the working directory.
		server = MultasServer.start(18089, Paths.get("stubs/multas.txt"));
		return StartApp.launch();
	}

	private static void assertAlert(String title, String message) {
		// Only the most recent alert is checked, so each call must follow the search that should
		// raise it.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(title, shadowOf(alert).getTitle().toString());
		assertEquals(message, shadowOf(alert).getMessage().toString());
	}

	@Test
	public void launcherOpensTheSearchForm() {
		// No server is needed: the form is checked before any search.
		MainActivity activity = StartApp.launch();
		assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
		assertTrue(activity.findViewById(R.id.criteria_field) instanceof EditText);
		assertEquals("Buscar", text(activity, R.id.search_button));
		// The clear bar stays hidden until a search has shown results.
		assertEquals(View.GONE, activity.findViewById(R.id.searchclear_layout).getVisibility());
		assertTrue(((ViewGroup) activity.findViewById(R.id.adview_main)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void searchShowsTheFinesAndTheGreeting() throws Exception {
		MainActivity activity = launchWithServer();
		// Opening the keyboard first lets the later assertion show that the search hides it.
		activity.showKeyboardIn((EditText) activity.findViewById(R.id.criteria_field));
		search(activity, "00100000001");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The search helper stops waiting after about ten seconds, so this confirms the dialog was
		// dismissed rather than the wait running out.
		assertFalse(progress.isShowing());
		assertTrue(page(activity).contains("Cruzar en luz roja"));
		assertEquals("Saludos, Juan Perez - 00100000001", text(activity, R.id.userName_field));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchclear_layout).getVisibility());
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		WebView webView = (WebView) activity.findViewById(R.id.webview_consulta);
		// True means the app handles the link itself, and the next assertion shows it loaded the
		// link into the same web view.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/multa"));
		assertEquals("http://127.0.0.1/multa", shadowOf(webView).getLastLoadedUrl());

		// A second search without clearing replaces the page; for this cedula the label shows
		// "Cedula:" instead of a greeting.
		search(activity, "40200000002");
		assertEquals("Cedula: 40200000002", text(activity, R.id.userName_field));
		assertTrue(page(activity).contains("Conducir sin casco protector"));
	}

	@Test
	public void clearEmptiesTheSearch() throws Exception {
		MainActivity activity = launchWithServer();
		search(activity, "00100000001");
		activity.findViewById(R.id.searchclear_button).performClick();
		assertEquals("", text(activity, R.id.criteria_field));
		assertEquals("", text(activity, R.id.userName_field));
		// Clearing reloads the start page, recognised by its footer text.
		assertTrue(page(activity).contains("propiedad exclusiva de AMET RD"));
		assertEquals(View.GONE, activity.findViewById(R.id.searchclear_layout).getVisibility());
	}

	@Test
	public void shortCedulaAndNoNetworkAreRefusedBeforePosting() throws Exception {
		MainActivity activity = StartApp.launch();
		// Ten digits is refused with an alert before any request, so no server is running.
		search(activity, "0010000000");
		assertAlert("Incorrecto", "Debes indicar 11 digitos");
		// With no active network even a valid cedula is refused before posting.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search(activity, "00100000001");
		assertAlert("Oh no!", "Alguien desconecto el internet! :/");
	}

	@Test
	public void serverDownOrErrorSetShowTheMessage() throws Exception {
		// Nothing listens on the port yet, so the connection fails.
		search(StartApp.launch(), "00100000001");
		assertAlert("Oh no! ", "Ninjas trabajando, intente de nuevo...");
		// a server with no such page answers with HTML, not JSON
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
		server.start();
		search(StartApp.launch(), "00100000001");
		// The progress dialog is gone even after a failed request.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertAlert("Oh no! ", "Ninjas trabajando, intente de nuevo...");
		server.stop(0);
		// The empty server is stopped first so MultasServer can bind the same port.
		MainActivity activity = launchWithServer();
		search(activity, "99999999999");
		// When the reply flags an error, the page holds only the server's message.
		assertEquals("No se encontraron multas para la cedula 99999999999", page(activity));
		assertEquals("Cedula: 99999999999", text(activity, R.id.userName_field));
	}
}
