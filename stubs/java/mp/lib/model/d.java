package mp.lib.model;

import android.content.Context;

import mp.lib.cz_2;

/**
 * Stand-in for the payment SDK's price lookup of a service. There is no billing server, so there
 * is no price data.
 */
public class d {
	public d(Context context, String serviceId, String productId) {
	}

	public g a() throws cz_2 {
		throw new cz_2();
	}
}
