package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

/**
 * Stand-in for the Pollfish survey SDK: it shows no survey.
 */
public class PollFish {

	public static void init(Activity activity, String apiKey, Position position, int padding) {
	}
}
