package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the old AdMob ad request: it only holds its keywords and test devices.
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> keywords = new HashSet<String>();
	private final Set<String> testDevices = new HashSet<String>();

	public void setKeywords(Set<String> keywords) {
		this.keywords.clear();
		this.keywords.addAll(keywords);
	}

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
