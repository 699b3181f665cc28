/*
 * Stand-in for the old AdMob SDK's banner (com.google.ads), which the ad service serves
 * and which is not rebuilt here: a plain grey bar where the banner would be. It loads no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	/**
	 * Size and ad unit are ignored here; the SDK uses them to request its banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
