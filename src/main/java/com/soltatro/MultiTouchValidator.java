/*
 * Picks the game's touch mode. A mode the user saved wins. Otherwise the touchscreen features
 * reported by the package manager choose among the three modes. The constructor only queries the
 * package manager, catching any Error it throws.
 */
package com.soltatro;

import android.app.Activity;
import android.content.pm.PackageManager;

public class MultiTouchValidator {

	public MultiTouchValidator(Activity current) {
		PackageManager pm=null;
		try{
			pm=current.getPackageManager();
			
			pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		}catch(Error er){
			pm=null;	
		}
	}

	/**
	 * A mode the user chose wins. Otherwise the device's capability: distinct multitouch, basic
	 * multitouch or single touch.
	 */
	public int getTouchMode(Activity current) {
		if (SettingsService.i().isTouchModeChoosen())
			return SettingsService.i().getTouchMode();
		else {
			if (current.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT))
				return SettingsService.FULL_MULTITOUCH;
			else if (current.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
				return SettingsService.NOT_FULL_MULTITOUCH;
			else
				return SettingsService.NO_MULTITOUCH;
		}
	}
	
}
