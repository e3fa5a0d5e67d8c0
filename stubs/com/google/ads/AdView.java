package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the old AdMob banner view: a plain view that fills the ad slot; it loads no ad.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		setMinimumHeight(size.getHeight());
	}

	/**
	 * Empty in this stub, unlike AdMob, whose loadAd requests an ad and shows it.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
