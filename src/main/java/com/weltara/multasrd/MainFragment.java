/*
 * Lets the user enter a criteria string of at least 11 characters and posts it as a form to a
 * remote endpoint. The returned HTML is shown in a WebView, with a greeting or identifier line
 * above it. The search click checks the length and the connectivity, sendPostRequest shows a
 * progress dialog and runs the POST on an AsyncTask, and onPostExecute passes the JSON text to
 * settingQuery on the UI thread. The clear layout doubles as state: visible means a result is
 * shown, and gone means the form is reset. mContext must hold the hosting MainActivity before the
 * view is created, because the dialogs, the ad view and the keyboard calls all use it.
 */
package com.weltara.multasrd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainFragment extends Fragment {

	/**
	 * Set true when a result page finishes loading and false when the WebView reports a load
	 * error.
	 */
	private Boolean _loadingFinished = false;

	/**
	 * The multas.api_url system property overrides the endpoint, and the built-in default applies
	 * when it is absent. It is read once, when the class is initialized.
	 */
	public static final String API_URL = System.getProperty("multas.api_url", "http://multas.example/wp-admin/admin-ajax.php");
	public static final String API_ACTION = "wpmultas_search";

	public Context mContext;
	public Button mSearchButton;
	public Button mSearchClearButton;
	public EditText mCriteria;
	public WebView mWebView;
	public TextView mUserName;
	public LinearLayout mSearchClearLayout;

	private AlertDialog mAlert;
	private ProgressDialog mProgressBar;

	public static final String TAG = MainFragment.class.getSimpleName();

	private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private AdView mAdView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		// Built from mContext, so mContext must already be set. This single dialog is reused by
		// every showMessage call, which replaces its title, text and button each time.
		mAlert = new AlertDialog.Builder(mContext).create();
		mSearchButton = (Button) rootView.findViewById(R.id.search_button);
		mCriteria = (EditText) rootView.findViewById(R.id.criteria_field);
		mWebView = (WebView) rootView.findViewById(R.id.webview_consulta);
		mUserName = (TextView) rootView.findViewById(R.id.userName_field);
		mSearchClearButton = (Button) rootView.findViewById(R.id.searchclear_button);
		mSearchClearLayout = (LinearLayout) rootView.findViewById(R.id.searchclear_layout);


		activateBanners(rootView);
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// length() counts characters of any kind, so this only enforces a minimum of 11.
				// Longer input, or input that is not digits, is sent exactly as typed.
				if (mCriteria.length() < 11) {
					showMessage("Incorrecto", "Debes indicar 11 digitos");

				} else if (isNetworkAvailable()) {
		    		sendPostRequest();
				} else {
		    		showMessage("Oh no!", "Alguien desconecto el internet! :/");
				}
			}
		});
		
		mSearchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideReset();

			}
		});
		
		// Returning false leaves the touch unhandled, so the WebView still scrolls and follows
		// links as usual.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return false;
		    }
		});

		settingWebview();
		// Every new view starts in the reset state: the clear layout is hidden, the fields are
		// empty and the notice page is loaded.
		hideReset();
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void settingKeyboard() {
        // Opens the keyboard only while no result is shown, that is, while the clear layout is not
        // visible.
        if (mCriteria != null && !isReset()) {
        	((MainActivity) mContext).showKeyboardIn(mCriteria);
        }
	}

	private void settingWebview() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/*
	 * Use the Google Mobile Ads Library to create a banner ad and add it to
	 * this fragment's layout.
	 */
	private void activateBanners(View rootView) {
		// Google Mobile Ads

		mAdView = new AdView((Activity) mContext, AdSize.BANNER, MY_AD_UNIT_ID);

		// Add the AdView to the view hierarchy.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, // width
				FrameLayout.LayoutParams.FILL_PARENT, // height
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL // gravity
		);

		// rootView must contain an adview_main LinearLayout. The banner goes into it at
		// fill-parent size with bottom-centre gravity.
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adview_main);
		layout.addView(mAdView, layoutParams);

		// Start loading the ad
		AdRequest adRequest = new AdRequest();
		mAdView.loadAd(adRequest);

	}
	
	public void resetQuery() {
		mCriteria.setText("");
		mUserName.setText("");
		String htmlData = "* Las informaciones resultantes de esta consulta son propiedad exclusiva de AMET RD";
		mWebView.loadData(htmlData, "text/html; charset=UTF-8", null);
	}
	
	/**
	 * Returns true only when the layout exists and is VISIBLE. A null layout, GONE or INVISIBLE
	 * all give false, so true means a result is on screen.
	 */
	public Boolean isReset() {
		Boolean is_reset = false;
		if (mSearchClearLayout == null) {
			is_reset = false;
		} else if (mSearchClearLayout.getVisibility() == View.GONE){
			is_reset = Boolean.FALSE;
		// esta visible
		} else if (mSearchClearLayout.getVisibility() == View.VISIBLE){
			is_reset = Boolean.TRUE ;
		} else {
			is_reset = Boolean.FALSE ;
		}
		return is_reset;
	}
	
	public void showReset() {
		mSearchClearLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hiding the clear layout and wiping the form always happen together, so isReset turns false
	 * whenever the fields are emptied.
	 */
	public void hideReset() {
		mSearchClearLayout.setVisibility(View.GONE);
		resetQuery();
	}
	
	public void showMessage(String title, String message) {
		// The message is shown twice: as a long toast and as the modal alert with the same text.
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		mAlert.setTitle(title);
		mAlert.setMessage(message);
		// The OK handler does nothing itself, because pressing an AlertDialog button already
		// dismisses the dialog.
		mAlert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		mAlert.show();
	}

	private void showErrorMessage() {
		// mProgressBar is only created in sendPostRequest, so this may only run after a search has
		// started.
		if (mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
		showMessage("Oh no! ", "Ninjas trabajando, intente de nuevo...");
	}

	private void toogleProgressBar() {
		if (mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		} else {
			mProgressBar.show();
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline. This does not check
		// whether the server itself can be reached.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public String readIt(InputStream stream, int len) throws IOException,
			UnsupportedEncodingException {
		Reader reader = new InputStreamReader(stream);
		char[] buffer = new char[len];
		reader.read(buffer);
		return new String(buffer);
	}

	private void sendPostRequest() {
		String criteria = mCriteria.getText().toString();
		// Shown before the task starts. On success it is dismissed by onPageFinished, not by
		// onPostExecute; on failure showErrorMessage dismisses it.
		mProgressBar = ProgressDialog.show(mContext, "Ninjas Trabajando", "Buscando...");

		class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				// params[0] is the criteria text passed to execute at the end of sendPostRequest.
				String paramCriteria = params[0];

				System.out
						.println("*** doInBackground ** paramCriteria "+ paramCriteria);

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(API_URL);

				BasicNameValuePair criteriaBasicNameValuePair = new BasicNameValuePair(
						"criteria", paramCriteria);
				// The body is form-encoded with two fields, for example
				// criteria=00112345678&action=wpmultas_search.
				BasicNameValuePair actionBasicNameValuePAir = new BasicNameValuePair("action", API_ACTION);

				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

				nameValuePairList.add(criteriaBasicNameValuePair);
				nameValuePairList.add(actionBasicNameValuePAir);

				UrlEncodedFormEntity urlEncodedFormEntity = null;

				// Errors return null; onPostExecute shows the message on the UI thread
				try {
					urlEncodedFormEntity = new UrlEncodedFormEntity(
							nameValuePairList);
					httpPost.setEntity(urlEncodedFormEntity);

					try {
						HttpResponse httpResponse = httpClient
								.execute(httpPost);

						InputStream inputStream = httpResponse.getEntity()
								.getContent();

						InputStreamReader inputStreamReader = new InputStreamReader(
								inputStream);

						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);

						StringBuilder stringBuilder = new StringBuilder();

						String bufferedStrChunk = null;

						// readLine drops line breaks, so a multi-line body is joined into one
						// string with no separators.
						while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
							stringBuilder.append(bufferedStrChunk);
						}

						return stringBuilder.toString();

					} catch (ClientProtocolException cpe) {
						System.out
								.println("First Exception caz of HttpResponese :"
										+ cpe);
						cpe.printStackTrace();

					} catch (IOException ioe) {
						System.out
								.println("Second Exception caz of HttpResponse :"
										+ ioe);
						ioe.printStackTrace();

					}

				} catch (UnsupportedEncodingException uee) {
					System.out
							.println("An Exception given because of UrlEncodedFormEntity argument :"
									+ uee);
					uee.printStackTrace();
				} finally {
					// Runs on every path, including the return of the body, and releases the
					// client's connections.
					httpClient.getConnectionManager().shutdown();
				}

				// Reached only after one of the caught exceptions. The null return tells
				// onPostExecute that the request failed.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Parsing happens here on the UI thread because settingQuery updates views. Any
				// exception, not only JSONException, dismisses the progress dialog and shows the
				// retry message.
				if (result != null) {
					try {
						settingQuery(result);
	
					} catch (Exception e) {
 			            Log.e(TAG,"Exception Caught: ", e);
						e.printStackTrace();
						showErrorMessage();
					}
				} else {
					showErrorMessage();
				}
			}
		}

		SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
		sendPostReqAsyncTask.execute(criteria);
	}

	private void settingQuery(String result) throws JSONException {

		// The response must be an object with a result object holding nombre and multas, plus a
		// top-level message. Both multas and message are required even though only one is
		// displayed, so a missing one throws.
		JSONObject response = new JSONObject(result);
		Log.d(TAG, response.toString());

		JSONObject responseResult = response.getJSONObject("result");
		String userName;
		if (responseResult.isNull("nombre")) {
			userName = "";
		} else {
			userName = "Saludos, "	+ responseResult.getString("nombre");
		}
		String userID;
		// With nombre null and input 00112345678, the label reads "Cedula: 00112345678". With
		// nombre N, it reads "Saludos, N - 00112345678".
		if (userName.isEmpty()) {
			userID = "Cedula: " + mCriteria.getText();
		} else {
			userID = userName + " - " + mCriteria.getText();
		}
		String multas = responseResult.getString("multas");
		String message = response.getString("message");

		// A missing or JSON-null error field means success and shows the multas HTML. Any other
		// value shows the message HTML instead.
		if (response.isNull("error")) {
			mWebView.loadData(multas, "text/html; charset=UTF-8", null);
		} else {
			mWebView.loadData(message, "text/html; charset=UTF-8", null);
		}

		// A new client replaces the previous one on each result. shouldOverrideUrlLoading loads
		// every link itself and returns true, so links open inside this WebView rather than in a
		// browser.
		mWebView.setWebViewClient(new WebViewClient() {
						
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Processing webview url click...");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {
			}

			// Runs for every finished page, including pages opened from links. The isShowing check
			// makes repeated dismissals harmless.
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " + url);
				if (mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				_loadingFinished  = true;
				((MainActivity) mContext).hideKeyboard();
			}

			// Any load failure, including a failure of a link target, shows the generic retry
			// message and dismisses the progress dialog.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
				showErrorMessage();
				_loadingFinished  = false;
			}


		});
		mUserName.setText(userID);
		// Marks the screen as showing a result, which stops settingKeyboard from opening the
		// keyboard.
		showReset();
	}
}
