/*
 * Produces one cached AppInfo by fetching a version number and an app list from one of ten
 * numbered servers, choosing an entry by weight and loading its image from the preference cache or
 * downloading it. Every exit of init resets ExitDialog.initializing to false. Once appInfo is set,
 * later init calls return it with no network access. getApp joins the response lines without
 * separators and Base64-decodes the result.
 */
package com.cysarel;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class WebAppListBuilder {

	static AppListAdapter.AppInfo appInfo;
	private static Random rand = new Random();

	public static AppListAdapter.AppInfo init() throws Exception {
		try {
			if (appInfo == null) {
				String version = getApp("/s/version.txt");
				if(version==null){
					ExitDialog.initializing=false;
					return null;
				}
				int versionNumber;
				try {
					// A non-numeric version becomes -1, which keeps tryUpdate from running.
					versionNumber = Integer.parseInt(version);	
				} catch (Exception e) {
					versionNumber=-1;
				}
				
				String appStr = Persistency.getRandomAppStr();
				
				
				// && binds tighter than ||, so the list is refetched when a valid version differs
				// from the stored one or nothing is cached; tryUpdate stores the new version as a
				// side effect.
				if(versionNumber!=-1 && Persistency.tryUpdate(versionNumber) || appStr == null){
					//the server version changed or nothing is cached yet
					appStr = getApp("/s/apps.txt");
					if(appStr!=null && appStr.length()>0){
						Persistency.updateAppStr(appStr);
						appStr = Persistency.getRandomAppStr();
					}
				} 

				if(appStr==null){
					ExitDialog.initializing=false;
					return null;
				}
				
				Random random = new Random();
				// An entry needs more than three comma fields: fields 0 and 1 go into AppInfo,
				// field 2 names the image and the last is the weight, as in "n,p,img.png,5".
				if (appStr != null && appStr.split(",").length> 3) {
					String[] appData = appStr.split(",");
					Bitmap bmp = Persistency.getBitmap(appData[2]);
					if (bmp == null) {

						String baseImgUrl = "http://appserver"
								+ (rand.nextInt(10) + 1) + ".example/s/";
						URL url = new URL(baseImgUrl + appData[2]);

						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");

						InputStream is = conn.getInputStream();
						try {
							Persistency.saveBitmap(appData[2], is);
						} finally {
							is.close();
						}
					}
					// Read back so the bitmap comes from the stored JPEG; if saveBitmap threw, the
					// outer catch returns null.
					bmp = Persistency.getBitmap(appData[2]);
					appInfo = new AppListAdapter.AppInfo(appData[0], bmp,
							appData[1], 4.0f + random.nextFloat());
				}

			}
			ExitDialog.initializing=false;
			return appInfo;
		} catch (Exception e) {
		}
		ExitDialog.initializing = false;
		return null;
	}

	public static AppListAdapter.AppInfo getAppInfo() {
		return appInfo;
	}
	
	public static String getApp(String urlToRead) throws IOException{

        String baseUrl;
        baseUrl = "http://appserver"+(rand.nextInt(10)+1)+".example";

        String nextLine;
        String result = "";
        try {
                urlToRead = baseUrl+urlToRead;
                URL url = new URL(urlToRead);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        while ((nextLine = rd.readLine()) != null) {
                                // Lines are joined with no separator, so Base64 text split across
                                // lines decodes as one block.
                                result += nextLine;
                        }
                }
        } catch (Exception e) {
        	
                e.printStackTrace();
                // A failed request yields null, which init treats as a reason to stop.
                return null;
        }
        byte[] data = Base64.decode(result.getBytes());
        // Decoded with the platform default charset.
        return new String(data);
} 

}
