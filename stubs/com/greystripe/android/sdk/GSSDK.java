package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Greystripe interstitial SDK: it never has an ad to show.
 */
public class GSSDK {

	private int orientation;

	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** Returns whether an ad was shown: never. */
	public boolean displayAd(Activity activity) {
		return false;
	}
}
