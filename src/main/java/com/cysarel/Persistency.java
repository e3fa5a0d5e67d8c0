/*
 * Keeps downloaded images, a server version number and a weighted app list in one private
 * SharedPreferences store, all through static methods. init must run first, because every accessor
 * reads the static mSettings it sets. saveBitmap decodes a stream, re-encodes it as JPEG at
 * quality 100, Base64-encodes it and stores it under the given name, and getBitmap reverses that.
 * The app list is one pipe-separated string whose entries end in a comma and an integer weight,
 * and getRandomAppStr picks an entry with probability proportional to that weight.
 */
package com.cysarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class Persistency {
	private static Persistency instance = null;

	private static final String PREFS_NAME = "PREFS_UUU";

	/**
	 * Static so the static methods can reach it; it stays null until init runs, so any earlier
	 * accessor call throws NullPointerException.
	 */
	private static SharedPreferences mSettings;

	private Persistency(Context context) {
		mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	}

	public static void init(Context context) {
		// Only the first context is used; later calls keep the store opened then.
		if (instance == null) {
			instance = new Persistency(context);
		}
	}

	public static Bitmap getBitmap(String name) throws IOException {
		String previouslyEncodedImage = mSettings.getString(name, "");
		Bitmap previouslyEncodedImageBitmap = null;
		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			byte[] images = Base64.decode(previouslyEncodedImage);
			previouslyEncodedImageBitmap = BitmapFactory.decodeByteArray(
					images, 0, images.length);
		}
		return previouslyEncodedImageBitmap;
	}

	public static void saveBitmap(String name, InputStream is)
			throws IOException {

		Bitmap realImage = BitmapFactory.decodeStream(is);
		if (realImage == null) {
			throw new IOException("not an image: " + name);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG keeps no transparency, so a transparent source comes back without it.
		realImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		String encodedImage = Base64.encodeBytes(byteArray);
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putString(name, encodedImage);
		// Recycled here because the compressed bytes are already copied into byteArray.
		realImage.recycle();
		ed.commit();
	}

	public static boolean tryUpdate(int newVersion) {
		int ver = mSettings.getInt("version", -1);
		// Returns false only when a stored version equals newVersion; a first run or a changed
		// version is written and counts as an update.
		if(ver>=0 && ver==newVersion) return false;
		
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putInt("version", newVersion);
		return ed.commit();
	}
	
	public static void updateAppStr(String appStr){
		SharedPreferences.Editor ed = mSettings.edit();
		ed.putString("apps", appStr);
		ed.commit();
	}
	
	public static String getRandomAppStr(){
		String appStr = mSettings.getString("apps", null);
		if(appStr!=null){
			String[] aps = appStr.split("\\|");
			// each entry ends with its selection weight after the last comma
			int[] weights = new int[aps.length];
			long total = 0;
			for (int i=0; i<aps.length; i++){
				// For "a,b,c,3|x,y,z,1" this gives weights 3 and 1, total 4; a tail that is not an
				// integer throws NumberFormatException.
				int weight = Integer.parseInt(aps[i].substring(aps[i].lastIndexOf(',')+1, aps[i].length()));
				weights[i] = weight;
				if (weight > 0) {
					total += weight;
				}
			}
			Random random = new Random();
			// With no positive weight nothing is drawn, and the last entry is returned.
			long target = total == 0 ? 0 : total <= Integer.MAX_VALUE
					? random.nextInt((int) total)
					: (long) (random.nextDouble() * total);
			for (int i=0; i<aps.length; i++){
				if (weights[i] > 0) {
					// Tracing total 4 with target 3: the first entry fails 3<3 and leaves target
					// 0, then the second matches 0<1, so it gets a 1 in 4 chance.
					if (target < weights[i]) {
						return aps[i];
					}
					target -= weights[i];
				}
			}
			return aps[aps.length - 1];
		}
		return null;
	}
}
