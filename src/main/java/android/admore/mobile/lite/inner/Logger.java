package android.admore.mobile.lite.inner;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
public class Logger {

	/**
	 * The tag of every message of the SDK.
	 */
	private static final String TAG = "AdMore";

	/**
	 * Logs a debug message.
	 */
	public static void debug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	/**
	 * Logs an error with its cause; the message may be null.
	 */
	public static void error(String message, Throwable throwable) {
		// String.valueOf turns a null message, as from an exception without one, into the text
		// "null".
		Log.e(TAG, String.valueOf(message), throwable);
	}
}
