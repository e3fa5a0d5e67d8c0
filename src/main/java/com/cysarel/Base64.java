package com.cysarel;

/**
 * Base64 as the promo list and its cached images use it, handed on to android.util.Base64.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	/**
	 * NO_WRAP keeps the result on one line; decoding with DEFAULT reads it back.
	 */
	public static String encodeBytes(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
