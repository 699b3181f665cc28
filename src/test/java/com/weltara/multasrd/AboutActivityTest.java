/*
 * Checks under Robolectric that the main menu's About item starts AboutActivity. It also checks
 * that the author labels and images start view intents for Twitter profiles, and that the web
 * profile opens when nothing handles the twitter: scheme.
 */
package com.weltara.multasrd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * getNextStartedActivity removes the intent it returns, so each call reports the next activity
	 * started; a click that started nothing fails here on null.
	 */
	private static String opened(AboutActivity about) {
		return shadowOf(about).getNextStartedActivity().getDataString();
	}

	@Test
	public void mainMenuOpensAbout() {
		MainActivity main = StartApp.launch();
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void authorTapsOpenTheirProfilesInTwitter() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.mTwitterlabel1.performClick();
		assertEquals("twitter://user?screen_name=example_dev_one", opened(about));
		about.mTwitterImage2.performClick();
		assertEquals("twitter://user?screen_name=example_dev_two", opened(about));
	}

	@Test
	public void withoutTwitterAppTheBrowserOpens() {
		// With checks on, an intent that nothing resolves throws ActivityNotFoundException. Only
		// the web URL is registered, so the twitter: intent fails and AboutActivity has to open
		// the browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/example_dev_one"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.mTwitterImage1.performClick();
		assertEquals(browser.getDataString(), opened(about));
	}
}
