/*
 * Hosts payment processing as an Android service. A start intent with the extra bundle replaces
 * paymentInfo. When its m() is positive, a new processor is chosen and given the service as its
 * callback. Callbacks are relayed to the single registered listener through handler on the main
 * thread. a(dq) blocks its worker thread until sendParameters or sendRequest answers through lock
 * and notified, and a(h, j, int) runs the worker on a new thread. requestPayment looks up a stored
 * message, refreshing it when absent, and deliverPayment hands the message over when its status
 * allows.
 */
package mp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Iterator;
import java.util.Map;

import mp.lib.ci;
import mp.lib.cx;
import mp.lib.cz_2;
import mp.lib.db;
import mp.lib.di;
import mp.lib.dp;
import mp.lib.dq;
import mp.lib.model.e;
import mp.lib.model.f;
import mp.lib.model.g;
import mp.lib.model.h;
import mp.lib.model.j;
import mp.lib.model.k;
import mp.lib.model.l;
import mp.lib.model.p;

public class MpService extends Service implements k.a {
	
	private final Binder binder = new LocalBinder();
	final Handler handler = new Handler(Looper.getMainLooper());
	private k processor = null;
	k.a listener = null;
	Map settings = null;
	/**
	 * lock and notified form the handshake for a(dq): the flag records a notify, so one sent
	 * before the wait begins is not lost.
	 */
	private Object lock = new Object();
	private boolean notified = false;
	/**
	 * Volatile because it is written on the caller's thread in a(h, j, int) and read and cleared
	 * in runnables on the main thread.
	 */
	volatile int requestId = 0;
	g paymentInfo;

	public final class LocalBinder extends Binder {
	}

	public MpService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public final synchronized void setSettings(Map settings) {
		this.settings = settings;
	}

	public final synchronized void setListener(k.a listener) {
		this.listener = listener;
	}

	public final k.a getListener() {
		return listener;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		processIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		processIntent(intent);

		// Indicate to the system that service should not be restarted after
		// being killed.
		return START_NOT_STICKY;
	}

	private void processIntent(Intent intent) {
		// Intents without this bundle are ignored and leave paymentInfo and the processor as they
		// were.
		Bundle b = intent.getBundleExtra("com.fortumo.android.extra.SERVICE");

		if (b == null) {
			return;
		}

		paymentInfo = new g(this, b);

		if (paymentInfo.m() > 0) {
			if (processor != null) {
				// a processor left over from an earlier run is released first
				releaseProcessor();
			}

			if (processor == null) {
				// r() picks the processor class: 1 gives f, 4 gives e, and any other value gives
				// p. The service is then passed as context and as the callback that
				// releaseProcessor later clears with null.
				if (paymentInfo.r() == 1) {
					processor = new f();
				} else if (paymentInfo.r() == 4) {
					processor = new e();
				} else {
					processor = new p();
				}
				processor.a(this, ci.a(getApplicationContext()));
				processor.a(paymentInfo);
				processor.a(this);
			}
			dp netinfo = di.d(this);
			processor.a("mcc", netinfo.a());
			processor.a("mnc", netinfo.c());
		}
	}

	public final void processMessage(final j m) {
		processor.a(m, settings);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseProcessor();
	}

	private void releaseProcessor() {
		if (processor != null) {
			processor.a();
			processor.a((k.a) null);
			processor = null;
		}
	}

	public final void stopProcessor(final j m) {
		synchronized (m) {
			// Reads paymentInfo, so a start intent with the bundle must have come first. For r()
			// of 1 or 4, m.a(0) runs while holding the message's monitor.
			if (paymentInfo.r() == 1 || paymentInfo.r() == 4) {
				m.a(0);
			}
		}
		if (processor != null) {
			if (processor instanceof f) {
				((f) processor).d();
			} else if (processor instanceof e) {
				((e) processor).d();
			}
			processor.a();
		}
	}

	@Override
	public final void a(final j m) {
		m.a(this);

		// ensure that status update service is started
		l s = new l(this);
		s.h();
		if (s.a() > 0) {
			StatusUpdateService.a(this);
		}

		// dispatch message to listener
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.a(m);
				}
			}
		});

	}

	/**
	 * A message found locally is delivered at once. Otherwise db refreshes with the consumer id
	 * and the lookup is repeated. dh.b() runs before delivery on both paths, and deliverPayment
	 * may reopen the database for a re-check.
	 */
	public final boolean requestPayment(String serviceId, String productId, String consumerId) {
		ci dh = ci.a(getApplicationContext());
		SQLiteDatabase db = dh.a();

		boolean result = false;
		String ida = di.f(MpService.this);

		// First check in database, if we have already billed this product,
		// before
		j m = j.a(db, productId, serviceId, ida);
		if (m != null) {
			dh.b();
			result = deliverPayment(m);
		} else {
			// Not found locally: refresh the status, then look it up again
			db dpstr = new db(MpService.this, db);
			dpstr.a(productId, consumerId, serviceId);
			j m1 = j.a(db, productId, serviceId, ida);
			dh.b();
			result = deliverPayment(m1);
		}
		return result;
	}

	private boolean deliverPayment(j m) {
		// Check whether the message is billed - if yes, Deliver.
		if (m != null) {
			// Status 2, which MpUtils names MESSAGE_STATUS_BILLED, is delivered straight away and
			// reported as success.
			if (m.e() == 2) {
				m.a(this);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.a(m);
						}
					}
				});
				return true;
			} else if (m.e() == 1 && System.currentTimeMillis() - m.m() < 1000 * 60 * 60 * 3) {
				// pending within the last three hours: check the status again
				ci dh = ci.a(getApplicationContext());
				// m() is subtracted as a millisecond time. A message pending for two hours gives
				// 7,200,000, under the 10,800,000 limit, so it is re-checked; at four hours,
				// 14,400,000, it falls through to false.
				SQLiteDatabase db = dh.a();

				cx s = new cx(MpService.this, db);
				s.a(m);
				// After the re-check both pending and billed count as delivered, so true can come
				// back for a payment still at status 1.
				if (m.e() == 1 || m.e() == 2) {
					dh.b();
					m.a(this);
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.a(m);
							}
						}
					});
					return true;
				}
				dh.b();
			}
		}
		return false;
	}

	public final void sendParameters(Map params) {
		// Every entry reaches the processor before the thread waiting in a(dq) is released; keys
		// and values must be Strings or the casts throw.
		for (Iterator i = params.keySet().iterator(); i.hasNext();) {
			String parameterName = (String) i.next();
			processor.a(parameterName, (String) params.get(parameterName));
		}
		synchronized (lock) {
			notified = true;
			lock.notify();
		}
	}

	public final void sendRequest(mp.lib.model.a request) {
		processor.a(request);
		synchronized (lock) {
			notified = true;
			lock.notify();
		}
	}

	@Override
	public final void a(final dq mess) {
		// 1. send request to listener
		// 2. pause this service, until notified
		synchronized (lock) {
			// Cleared before posting so a notify left over from an earlier round cannot end this
			// wait. This must run off the main thread: the posted runnable needs that thread, and
			// a wait there would keep the listener from being reached.
			notified = false;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.a(mess);
				} else {
					// in case there is no listener, just notify the lock
					synchronized (lock) {
						notified = true;
						lock.notify();
					}
				}
			}
		});

		// wait until notified by sendParameters() or sendRequest()
		synchronized (lock) {
			try {
				// An interrupt ends the wait the same way a notify does; a notify before the wait is kept.
				while (!notified) {
					lock.wait();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public final void a(final cz_2 e) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.a(e);
				}
			}
		});

	}

	@Override
	public final void a(final h worker, final j message, final int id) {
		requestId = id;
		new Thread() {
			public void run() {
				try {
					if (message != null) {
						worker.a(paymentInfo, message, settings, listener);
					}
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								// Example: ids 5 then 6 start, leaving requestId at 6. When 5
								// finishes, 5 != 6, so the field stays 6 until request 6
								// completes.
								if (id == requestId) {
									// request is done
									requestId = 0;
								}
								listener.a(worker, message, id);
							}
						}
					});
				} catch (final cz_2 e) {
					// On a cz_2 failure the listener gets the error first, then the same
					// completion call with a null message.
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								if (id == requestId) {
									// request is done
									requestId = 0;
								}
								listener.a(e);
								listener.a(worker, null, id);
							}
						}
					});
				}
			}
		}.start();
	}
}
