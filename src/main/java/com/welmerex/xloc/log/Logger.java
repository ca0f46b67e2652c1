/*
 * Writes debug messages to the Android log under the tag client.
 */
package com.welmerex.xloc.log;

import android.util.Log;

public class Logger {
	public static void debug(String message) {
		Log.d("client", message);
	}
}
