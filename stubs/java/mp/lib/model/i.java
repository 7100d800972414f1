package mp.lib.model;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the payment SDK's operation on the billing server. There is none, so every
 * operation fails.
 */
public class i {
	private n.a listener;

	public void a(n.a listener) {
		this.listener = listener;
	}

	public void a(Context context, String serviceId, String productId, String operation) {
		listener.a(new IOException("no billing server"));
	}
}
