package mp.lib;

import android.content.SharedPreferences;

/**
 * Stand-in for the payment SDK's preference commit.
 */
public class dm {
	public static void a(SharedPreferences.Editor editor) {
		editor.commit();
	}
}
