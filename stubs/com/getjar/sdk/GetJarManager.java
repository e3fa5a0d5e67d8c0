package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * Stand-in for the GetJar rewards SDK entry point.
 */
public class GetJarManager {

	public static GetJarContext createContext(String appKey, Context context, ResultReceiver receiver) {
		return new GetJarContext(context, receiver);
	}
}
