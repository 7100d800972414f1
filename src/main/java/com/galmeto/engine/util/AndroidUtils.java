/*
 * Reads TrafficStats' transmit count for this process's uid, which covers every thread and process
 * running under that uid.
 */
package com.galmeto.engine.util;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Device counters the push engine reports.
 */
public class AndroidUtils {
	// Bytes this app has sent since boot, or -1 where the device does not count them
	public static long getTotalBytes() {
		return TrafficStats.getUidTxBytes(Process.myUid());
	}
}
