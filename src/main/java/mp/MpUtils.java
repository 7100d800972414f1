/*
 * Exposes static payment helpers over a local database and remote lookups. getPaymentResponse and
 * getNonConsumablePaymentStatus re-check a stored message whose status is 0 or 1, and dh.b() runs
 * in a finally block after each database use. isSupportedOperator blocks its caller until a
 * callback fills the shared Result or the timeout passes. fetchPaymentData returns at once and
 * finishes its tracking in its callbacks. Broadcast and resource settings go to one private
 * preferences file.
 */
package mp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mp.lib.ci;
import mp.lib.cx;
import mp.lib.cz_2;
import mp.lib.db;
import mp.lib.dc;
import mp.lib.dg;
import mp.lib.di;
import mp.lib.dm;
import mp.lib.model.c;
import mp.lib.model.d;
import mp.lib.model.g;
import mp.lib.model.i;
import mp.lib.model.j;
import mp.lib.model.n;
import mp.lib.u;

public final class MpUtils {
	public static final String PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";

	private MpUtils() {
	}

	public static final int PRODUCT_TYPE_CONSUMABLE = 0;
	public static final int PRODUCT_TYPE_NON_CONSUMABLE = 1;
	public static final int PRODUCT_TYPE_SUBSCRIPTION = 2;

	/**
	 * These match the values j.e() is compared with here and in MpService: statuses 0 and 3 are
	 * left out of purchase history, and 0 or 1 trigger a re-check.
	 */
	public static final int MESSAGE_STATUS_NOT_SENT = 0;
	public static final int MESSAGE_STATUS_PENDING = 1;
	public static final int MESSAGE_STATUS_BILLED = 2;
	public static final int MESSAGE_STATUS_FAILED = 3;

	public static List getPurchaseHistory(Context context, String productId, String productName, int type) {
		ci dh = ci.a(context.getApplicationContext());
		SQLiteDatabase db = dh.a();

		// Refresh the history first when both ids are given
		if (productId != null && productName != null) {
			dc ph = new dc(context, productId, productName, di.f(context),
					di.e(context), db);
			ph.a(type);
		}
		try {
			List purchasedItems = j.a(db, di.f(context));
			List result = new ArrayList(purchasedItems.size());
			for (Iterator i = purchasedItems.iterator(); i.hasNext();) {
				j message = (j) i.next();
				// Keeps only statuses 1 and 2 whose product id matches ignoring case; a null
				// productId matches nothing, so the list comes back empty.
				if (message.e() != 0
						&& message.e() != 3
						&& message.f() != null
						&& message.f().equalsIgnoreCase(productId)) {
					result.add(new PaymentResponse(message));
				}
			}
			return result;
		} catch (Exception e) {
			// Suppress exception here, an empty history is returned instead
			return Collections.emptyList();
		} finally {
			dh.b();
		}
	}

	/**
	 * Stores the path the resources are taken from.
	 */
	public static void setResourcePath(Context context, String resourcePath) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("resouce_path", resourcePath);
		// The editor is handed to dm.a instead of being committed here; the broadcast settings
		// below share this preferences file.
		dm.a(ed);
	}

	public static PaymentResponse getPaymentResponse(Context context, long messageId) {
		ci dh = ci.a(context.getApplicationContext());
		SQLiteDatabase db = dh.a();

		j m = null;
		try {
			m = j.a(db, messageId);
			if (m == null) {
				// The throw is caught by the handler below, which sees m still null and throws the
				// same not-found message again; a failure inside j.a takes that path too.
				throw new IllegalArgumentException("Message with id=" + messageId
						+ " not found");
			} else {
				// message found
				if (m.e() == 0
						|| m.e() == 1) {
					// Re-check messages that are not sent or pending
					cx s = new cx(context, db);
					s.a(m);
				}
			}
		} catch (Exception e) {
			if (m == null) {
				throw new IllegalArgumentException("Message with id=" + messageId
						+ " not found");
			} else {
				// for other exceptions, just treat local information to be the
				// final
			}
		} finally {
			dh.b();
		}
		PaymentResponse result = new PaymentResponse(m);
		return result;
	}

	public static int getLocalNonConsumablePaymentStatus(Context context, String productId, String paymentCode) {
		int status = 0;
		String paymentCodeHash = u.c(paymentCode);

		ci dh = ci.a(context.getApplicationContext());
		SQLiteDatabase db = dh.a();
		try {
			status = queryPaymentStatus(context, db, productId, paymentCodeHash);
		} catch (Exception e) {
			// do nothing
		} finally {
			dh.b();
		}
		// Any failure, including a message not found, leaves status at 0, the same value as
		// MESSAGE_STATUS_NOT_SENT.
		return status;
	}
	
	/**
	 * Retrieves status from database
	 * @param context - Used to get the device id for the query
	 * @param db - Database
	 * @param serviceId - Used as parameter when querying database
	 * @param paymentCode - Used as parameter when querying database 
	 * @return - status
	 */
	private static int queryPaymentStatus(Context context, SQLiteDatabase db, String serviceId, String paymentCode) {
		j m = j.a(db, serviceId, paymentCode, di.f(context));
		if (m == null) {
			throw new IllegalArgumentException("Message with product=" + paymentCode
					+ " not found");
		}
		return m.e();
	}
	
	
	public static int getNonConsumablePaymentStatus(Context context, String productId, String serviceName,
																										String paymentCode) {
		int status;
		String paymentCodeHash = u.c(paymentCode);

		status = getLocalNonConsumablePaymentStatus(context, productId, paymentCode);

		// Statuses 2 and 3 come from the local record with no refresh, while 0 and 1 make db fetch
		// and the lookup run again. Example: local status 1, the refresh succeeds and the record
		// is now 2, so 2 is returned. If the refresh throws, 0 is returned even though the local
		// value was 1.
		if (status == 0 || status == 1) {
			ci dh = ci.a(context.getApplicationContext());
			SQLiteDatabase db = dh.a();
			try {
				// Fetch status information
				db dpstr = new db(context, db);
				dpstr.a(productId, serviceName, paymentCodeHash);

				// and try again to get status from db
				status = queryPaymentStatus(context, db, productId, paymentCodeHash);
			} catch (Exception e) {
				status = 0;
			} finally {
				dh.b();
			}
		}
		return status;
	}

	/**
	 * Enables broadcasting of payment status and stores the permission to
	 * broadcast with.
	 */
	public static void enablePaymentBroadcast(Context context, String paymentBroadcastPermission) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("broadcast_enabled", true);
		ed.putString("broadcast_permission", paymentBroadcastPermission);
		dm.a(ed);
	}

	public static boolean isPaymentBroadcastEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		return prefs.getBoolean("broadcast_enabled", false);
	}

	/**
	 * Calls the four-argument version with a timeout of 12000 ms.
	 * 
	 * @see MpUtils#isSupportedOperator(Context, String, String, long)
	 */
	public static boolean isSupportedOperator(Context context, String serviceId, String productId) {
		return isSupportedOperator(context, serviceId, productId, 12000);
	}

	public static boolean isSupportedOperator(final Context context, String serviceId, String productId, long timeout) {

		mp.a.a(context);

		Map paramMap = new Hashtable();
		paramMap.put("service id", serviceId);
		paramMap.put("timeout", String.valueOf(timeout));
		// The tracked timeout is the caller's value, recorded before the clamp below.
		mp.a.a("isSupportedOperatorStarted", paramMap);

		final Result result = new Result();
		// Timeouts under one second are raised to 1000 ms; 500 becomes 1000, while 12000 passes
		// unchanged.
		if (timeout < 1000) {
			timeout = 1000;
		}
		i op = new n();
		op.a(new n.a() {
			@Override
			public void a(g message) {
				synchronized (result) {
					result.supported = message != null;

					// Track is_supported_operator success response
					Map paramMap2 = new Hashtable();
					paramMap2.put("is supported operator", String.valueOf(result.supported));
					mp.a.a("isSupportedOperatorSuccess", paramMap2);

					result.notify();
				}
			}

			@Override
			public void a(IOException exception) {
				synchronized (result) {
					if (exception instanceof cz_2) {
						cz_2 ce = (cz_2) exception;
						switch (ce.c()) {
						// Error code 21 from cz_2 counts as supported, and other cz_2 codes are
						// tracked as a failure and give false. Any other IOException only
						// notifies, leaving supported at its false default.
						case 21:
							result.supported = true;
							break;
						default:
							// Track is_supported_operator failure response
							mp.a.a("isSupportedOperatorFailed");

							result.supported = false;
							break;
						}
					}
					result.notify();
				}
			}
		});
		op.a(context, serviceId, productId, "is_supported_operator");
		synchronized (result) {
			try {
				// The value is read after the wait, whatever ended it. A timeout with no callback
				// leaves false, and an interrupt ends the wait early with the text passed to dg.a.
				result.wait(timeout);
			} catch (InterruptedException e) {
				dg.a("Timed out");
			}
		}
		mp.a.b(context);
		return result.supported;
	}

	public static void fetchPaymentData(final Context context, String serviceId, String productId) {
		mp.a.a(context);
		// Track fetch_payment_data start
		mp.a.a("fetchPaymentDataStart");

		// Returns as soon as the request is issued; the matching mp.a.b call happens in whichever
		// callback runs.
		i op = new n();
		op.a(new n.a() {
			@Override
			public void a(g message) {
				mp.a.a("fetchPaymentDataSuccess");

				mp.a.b(context);
			}

			@Override
			public void a(IOException exception) {
				mp.a.a("fetchPaymentDataFailure");

				mp.a.b(context);
			}
		});
		op.a(context, serviceId, productId, "fetch_payment_data");
	}

	/**
	 * Returns the price data for the product, or an empty list when none is
	 * available.
	 */
	public static List getFetchedPriceData(Context context, String serviceId, String productId) {
		List paymentValues = new ArrayList();
		g list = null;

		try {
			// Tries d first. On a cz_2 it falls back to c with the network info from di.d, and a
			// second cz_2 gives an empty list.
			d priceServs = new d(context, serviceId, productId);
			list = priceServs.a();
		} catch (cz_2 e) {
			// fall back to the lookup by network info
			try {
				c sps = new c(context, serviceId, productId);
				list = sps.a(di.d(context));
			} catch (cz_2 e1) {
				return Collections.emptyList();
			}
		}
		if (list != null) {
			// Collects e() of each of the m() entries in order; an m() of 3 gives three values
			// from a(0), a(1) and a(2).
			int size = list.m();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					paymentValues.add(list.a(i).e());
				}

			} else {
				// The empty cases return the immutable Collections.emptyList, so adding to it
				// throws UnsupportedOperationException, unlike the filled ArrayList.
				paymentValues = Collections.emptyList();
			}
		} else {
			paymentValues = Collections.emptyList();
		}
		return paymentValues;
	}

	/**
	 * Shared between isSupportedOperator and its callbacks, both as the monitor for wait and
	 * notify and as the holder of the answer. supported starts false, which is the result on
	 * timeout.
	 */
	static final class Result {
		public volatile boolean supported = false;
	}
}
