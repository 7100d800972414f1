package mp.lib.model;

import android.content.Context;

import mp.lib.ci;

/**
 * Stand-in for the payment SDK's count of payments that wait for a status update.
 */
public class l {
	private final Context context;
	private int pending;

	public l(Context context) {
		this.context = context;
	}

	public void h() {
		pending = 0;
		for (j message : ci.a(context.getApplicationContext()).messages) {
			if (message.e() == 1) {
				pending++;
			}
		}
	}

	public int a() {
		return pending;
	}
}
