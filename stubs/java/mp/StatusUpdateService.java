package mp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the payment SDK's service that asks the billing server about pending payments.
 * There is no billing server, so it stops at once and pending payments stay pending.
 */
public class StatusUpdateService extends Service {
	public static void a(Context context) {
		context.startService(new Intent(context, StatusUpdateService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
