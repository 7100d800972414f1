package mp.lib.model;

import android.content.Context;

import mp.lib.cz_2;
import mp.lib.dp;

/**
 * Stand-in for the payment SDK's price lookup by network operator. There is no billing server,
 * so there is no price data.
 */
public class c {
	public c(Context context, String serviceId, String productId) {
	}

	public g a(dp network) throws cz_2 {
		throw new cz_2();
	}
}
