package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import mp.lib.model.j;

/**
 * Stand-in for the payment SDK's status check of one message. There is no billing server to
 * ask, so the status stays as it is.
 */
public class cx {
	public cx(Context context, SQLiteDatabase db) {
	}

	public void a(j message) {
	}
}
