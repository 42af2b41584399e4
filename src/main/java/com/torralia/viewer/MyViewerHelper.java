/*
 * Holds one shared instance, made on the first getInstance call, and a static flag for whether a
 * watching screen is in front.
 */
package com.torralia.viewer;

import android.content.Context;

/**
 * The app's one helper around the camera SDK.
 */
public class MyViewerHelper {

	private static MyViewerHelper instance;
	private static boolean inWatchActivity;

	/**
	 * Synchronized, so two threads making the first call at once still get the same single
	 * instance.
	 */
	public static synchronized MyViewerHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MyViewerHelper();
		}
		return instance;
	}

	/**
	 * Records whether a watching screen is in front.
	 */
	public static void setInWatchActivity(boolean inWatch) {
		inWatchActivity = inWatch;
	}
}
