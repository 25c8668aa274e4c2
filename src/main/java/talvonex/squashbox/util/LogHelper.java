/*
 * Static wrappers over android.util.Log. d turns a null message into the text "null", while e
 * hands its arguments on unchanged.
 */
package talvonex.squashbox.util;

import android.util.Log;

/**
 * Writes the app's log lines through android.util.Log.
 */
public class LogHelper {

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
