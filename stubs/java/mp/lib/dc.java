package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the payment SDK's refresh of the purchase history from the billing server. There
 * is none, so the store is left as it is.
 */
public class dc {
	public dc(Context context, String productId, String productName, String userId, String appId,
			SQLiteDatabase db) {
	}

	public void a(int type) {
	}
}
