package mp.lib;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the payment SDK's device facts: the network operator, the device id and the app.
 */
public class di {
	public static dp d(Context context) {
		return new dp(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator());
	}

	public static String f(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String e(Context context) {
		return context.getPackageName();
	}
}
