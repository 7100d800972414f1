package mp.lib;

import android.util.Log;

/**
 * Stand-in for the payment SDK's log.
 */
public class dg {
	public static void a(String message) {
		Log.d("mp", message);
	}
}
