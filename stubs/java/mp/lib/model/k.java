package mp.lib.model;

import android.content.Context;

import java.util.Map;

import mp.lib.ci;
import mp.lib.cz_2;
import mp.lib.di;
import mp.lib.dq;

/**
 * Stand-in for the payment SDK's payment processor. Given its listener it records the payment as
 * pending and reports it; it sends nothing to a carrier, so the payment stays pending.
 */
public abstract class k {
	private Context context;
	private ci store;
	private g info;

	public interface a {
		void a(j message);

		void a(dq request);

		void a(cz_2 error);

		void a(h worker, j message, int id);
	}

	public void a(Context context, ci store) {
		this.context = context;
		this.store = store;
	}

	public void a(g info) {
		this.info = info;
	}

	public void a(a listener) {
		if (listener != null && info != null) {
			j message = new j(info.extras, di.f(context));
			store.messages.add(message);
			listener.a(message);
		}
	}

	/**
	 * A network parameter (mcc, mnc); there is no carrier to send it to.
	 */
	public void a(String name, String value) {
	}

	public void a() {
	}

	public void a(j message, Map settings) {
	}

	public void a(mp.lib.model.a request) {
	}
}
