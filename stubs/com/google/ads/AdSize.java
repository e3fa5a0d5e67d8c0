package com.google.ads;

/**
 * Stand-in for the old AdMob banner size: the standard banner, 50 dp high.
 */
public class AdSize {

	/**
	 * In AdMob BANNER is 320 by 50 dp; this stub keeps only the height.
	 */
	public static final AdSize BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
