/*
 * Passes a message to Android's info-level log under the given tag.
 */
package com.torralia.viewer.utils;

import android.util.Log;

public class SdkLog {

	public static void Logger(String tag, String message) {
		Log.i(tag, message);
	}
}
