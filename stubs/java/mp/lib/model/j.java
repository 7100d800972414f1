/*
 * Keeps one payment message in memory, with an id from a static counter, its creation time and its
 * status; the static lookups scan the list held by ci.current().
 */
package mp.lib.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mp.MpUtils;
import mp.lib.ci;

/**
 * Stand-in for the payment SDK's payment message: the request's extras, the device it belongs
 * to, and its status (0 not sent, 1 pending, 2 billed, 3 failed). It starts pending.
 */
public class j {
	private static long lastId;
	private final long id = ++lastId;
	private final long time = System.currentTimeMillis();
	private final Bundle extras;
	private final String user;
	private int status = MpUtils.MESSAGE_STATUS_PENDING;

	j(Bundle extras, String user) {
		this.extras = extras;
		this.user = user;
	}

	/**
	 * The db argument is never read, and ci.a must have run first, because ci.current() is null
	 * until then.
	 */
	public static j a(SQLiteDatabase db, String productId, String serviceId, String user) {
		for (j m : ci.current().messages) {
			if (TextUtils.equals(m.f(), productId) && TextUtils.equals(m.extras.getString("service_id"), serviceId)
					&& TextUtils.equals(m.user, user)) {
				return m;
			}
		}
		return null;
	}

	public static List a(SQLiteDatabase db, String user) {
		List<j> result = new ArrayList<j>();
		for (j m : ci.current().messages) {
			if (TextUtils.equals(m.user, user)) {
				result.add(m);
			}
		}
		return result;
	}

	public static j a(SQLiteDatabase db, long id) {
		for (j m : ci.current().messages) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	public void a(int status) {
		this.status = status;
	}

	/**
	 * Sends the status broadcast, when the app has enabled it, under the app's permission.
	 */
	public void a(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		if (prefs.getBoolean("broadcast_enabled", false)) {
			Intent intent = new Intent(MpUtils.PAYMENT_STATUS_CHANGED).putExtras(extras)
					.putExtra("billing_status", status).putExtra("message_id", String.valueOf(id));
			context.sendBroadcast(intent, prefs.getString("broadcast_permission", null));
		}
	}

	public int e() {
		return status;
	}

	public long m() {
		return time;
	}

	public String f() {
		return extras.getString("product_name");
	}
}
