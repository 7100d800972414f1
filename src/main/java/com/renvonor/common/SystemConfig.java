/*
 * Keeps one process-wide ConfigInfo that is loaded lazily from SPUtil on first read and can be
 * replaced by setConfigs; one lock guards both paths.
 */
package com.renvonor.common;

import android.content.Context;

import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.util.SPUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SystemConfig {

    private static ConfigInfo configs;

    private static Lock lock = new ReentrantLock();

    public static ConfigInfo getConfigs(Context context) {
        lock.lock();
        try {
            // If SPUtil returns null, the field stays null and the next call tries the load again.
            if (configs == null) {
                configs = SPUtil.getConfigInfo(context);
            }
            return configs;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only the in-memory copy changes; nothing here writes it back to SPUtil.
     */
    public static void setConfigs(ConfigInfo configs) {
        lock.lock();
        try {
            SystemConfig.configs = configs;
        } finally {
            lock.unlock();
        }
    }

}
