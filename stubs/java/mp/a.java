package mp;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the payment SDK's analytics (sessions and events): nothing is recorded or sent.
 */
public class a {
	public static void a(Context context) {
	}

	public static void a(String event) {
	}

	public static void a(String event, Map params) {
	}

	public static void b(Context context) {
	}
}
