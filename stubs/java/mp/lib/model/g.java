package mp.lib.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's payment information: the extras of the payment request
 * (credit_amount, credit_name, ...), one price point.
 */
public class g {
	final Bundle extras;

	public g(Context context, Bundle extras) {
		this.extras = new Bundle(extras);
	}

	/**
	 * The number of price points: one when the request names its credit.
	 */
	public int m() {
		return extras.containsKey("credit_amount") ? 1 : 0;
	}

	/**
	 * The billing type: neither 1 nor 4.
	 */
	public int r() {
		return 0;
	}

	public g a(int index) {
		return this;
	}

	public String e() {
		return extras.getString("price_amount");
	}
}
