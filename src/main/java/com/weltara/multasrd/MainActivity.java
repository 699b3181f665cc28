/*
 * Hosts one MainFragment in the window's content area and hands it this activity as its context
 * whenever a fragment attaches. It also gives helpers that show the soft keyboard on a field or
 * hide it, and an options menu whose About item opens AboutActivity.
 */
package com.weltara.multasrd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after re-creation the fragment manager restores the fragment
		// itself, and adding another would stack two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MainFragment()).commit();
		}
	}

	// Also runs for the fragment restored when the activity is re-created
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		((MainFragment) fragment).mContext = this;
	}

	public void showKeyboardIn(EditText field) {
		field.requestFocus();
		inputMethodManager().showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		// The decor view's token is the whole window's, so this hides the keyboard whichever field
		// has focus.
		inputMethodManager().hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_about) {
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		// Any other item gets the default handling.
		return super.onOptionsItemSelected(item);
	}
}
