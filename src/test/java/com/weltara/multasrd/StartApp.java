/*
 * Runs the app under Robolectric the way a user would: it starts through the launcher intent and
 * drives it only by typing and clicks. The reply comes back off the main thread, so search keeps
 * running the main looper until the progress dialog closes. Only then do text and page read the
 * label and the HTML last given to the web view.
 */
package com.weltara.multasrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): opens the app as its launcher does, types the cedula given as -Dcedula,
 * taps Buscar, prints what the screen then shows and saves it to target/multasrd.png.
 * Its static methods do the same host's and user's part for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		// Falls back to a cedula when -Dcedula is not given.
		search(activity, System.getProperty("cedula", "00100000001"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A showing alert means the search was refused or failed; otherwise the result is printed.
		if (alert.isShowing()) {
			System.out.println(shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
		} else {
			System.out.println(text(activity, R.id.userName_field) + "\n" + page(activity));
		}
		View screen = activity.getWindow().getDecorView();
		// The size comes from the laid-out window. NATIVE graphics mode makes draw render real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder does not exist yet.
		try (FileOutputStream out = new FileOutputStream("target/multasrd.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static MainActivity launch() {
		// The intent comes from the manifest's launcher entry, so this also proves MainActivity is
		// the launcher activity.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.weltara.multasrd");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// the web view finishes loading each page it is given, as on a device
		shadowOf((WebView) activity.findViewById(R.id.webview_consulta)).performSuccessfulPageLoadClientCallbacks();
		return activity;
	}

	/** Types the cedula, taps Buscar and waits until the progress dialog, if any, is gone. */
	static void search(MainActivity activity, String cedula) throws InterruptedException {
		((EditText) activity.findViewById(R.id.criteria_field)).setText(cedula);
		activity.findViewById(R.id.search_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits at most 1000 rounds of 10 ms, about ten seconds. Idling the looper runs the
		// results posted to the main thread. Input refused before posting shows no progress
		// dialog, or an already closed one, so the loop ends at once.
		for (int i = 0; i < 1000 && progress instanceof ProgressDialog && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String page(MainActivity activity) {
		// This reads the data of the last loadData call, not pages loaded by URL.
		return shadowOf((WebView) activity.findViewById(R.id.webview_consulta)).getLastLoadData().data;
	}
}
