/*
 * Turns the active network into a NetState and passes it to every registered handle when a
 * connectivity broadcast arrives. getNetState can also be called on its own to read the current
 * state. The handle list is static and shared by the whole process, so a handle stays registered
 * until it is removed.
 */
package com.renvonor.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the network changes (CONNECTIVITY_CHANGE) and tells them to the handles that screens add to
 * mHandles.
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * A plain ArrayList with no locking; add and remove handles on the main thread, where
     * onReceive also runs.
     */
    public static List<NetEventHandle> mHandles = new ArrayList<NetEventHandle>();

    public enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    public interface NetEventHandle {
        void stateChanged(NetState netCode);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetState state = getNetState(context);
        // A copy, since a handle may remove itself when told
        for (NetEventHandle handle : new ArrayList<NetEventHandle>(mHandles)) {
            handle.stateChanged(state);
        }
    }

    public static NetState getNetState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is still connecting counts as NET_NO too.
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        // Any connected type other than Wi-Fi and mobile, such as ethernet or Bluetooth, gives
        // NET_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetState.NET_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetState.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            // Subtypes not listed here, including newer ones such as 5G NR, land on NET_UNKNOWN;
            // for example, HSPAP gives NET_3G and LTE gives NET_4G.
            default:
                return NetState.NET_UNKNOWN;
        }
    }
}
