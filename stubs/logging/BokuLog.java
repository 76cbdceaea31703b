package logging;

import android.util.Log;

/**
 * Stand-in (payment SDK): its debug log.
 */
public class BokuLog {

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
