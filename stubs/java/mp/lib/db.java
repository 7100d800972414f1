package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the payment SDK's fetch of a product's payment status from the billing server.
 * There is none, so the store is left as it is.
 */
public class db {
	public db(Context context, SQLiteDatabase db) {
	}

	public void a(String productId, String consumerId, String serviceId) {
	}
}
