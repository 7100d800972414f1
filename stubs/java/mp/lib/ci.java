package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mp.lib.model.j;

/**
 * Stand-in for the payment SDK's message database. The payment messages of the running
 * application are kept in memory; a() hands out no database, the lookups of j read this store.
 */
public class ci {
	private static ci current;
	private final Context context;
	public final List<j> messages = new ArrayList<j>();

	private ci(Context context) {
		this.context = context;
	}

	public static synchronized ci a(Context context) {
		// a new application (each test has its own) starts with no payments
		if (current == null || current.context != context) {
			current = new ci(context);
		}
		return current;
	}

	public static synchronized ci current() {
		return current;
	}

	public SQLiteDatabase a() {
		return null;
	}

	public void b() {
	}

	/**
	 * Test hook, no SDK member: marks the newest pending payment billed, as the billing server
	 * would, and sends its status broadcast.
	 */
	public static void bill(Context context) {
		List<j> messages = a(context.getApplicationContext()).messages;
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).e() == 1) {
				messages.get(i).a(2);
				messages.get(i).a(context);
				return;
			}
		}
	}
}
