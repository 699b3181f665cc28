/*
 * Shows an about screen whose two image-and-label pairs each open a Twitter profile. onCreate
 * inflates the layout, finds the four views and gives each pair one shared click listener, so
 * tapping the image or its label has the same effect.
 */
package com.weltara.multasrd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity {

	public ImageView mTwitterImage1;
	public ImageView mTwitterImage2;
	public TextView mTwitterlabel1;
	public TextView mTwitterlabel2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		mTwitterImage1 = (ImageView) findViewById(R.id.twitter_image1);
		mTwitterImage2 = (ImageView) findViewById(R.id.twitter_image2);
		mTwitterlabel1 = (TextView) findViewById(R.id.twitter_label1);
		mTwitterlabel2 = (TextView) findViewById(R.id.twitter_label2);

		// Open the profile in the Twitter app, falling back to the browser
		final View.OnClickListener twitter1 = new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("twitter://user?screen_name=example_dev_one")));
				} catch (Exception ignored) {
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
							.parse("https://twitter.com/#!/example_dev_one")));
				}
			}
		};

		final View.OnClickListener twitter2 = new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("twitter://user?screen_name=example_dev_two")));
				} catch (Exception ignored) {
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
							.parse("https://twitter.com/#!/example_dev_two")));
				}
			}
		};

		mTwitterImage1.setOnClickListener(twitter1);
		mTwitterlabel1.setOnClickListener(twitter1);
		mTwitterImage2.setOnClickListener(twitter2);
		mTwitterlabel2.setOnClickListener(twitter2);

	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only the first launch, so coming back to this screen also
		// replays the fade animations.
		overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action, and every other item falls through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
