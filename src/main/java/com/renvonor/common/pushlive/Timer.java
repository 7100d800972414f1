/*
 * A Handler on the main looper reposts one Runnable, so the listener always runs on the main
 * thread, whichever thread made the Timer.
 */
package com.renvonor.common.pushlive;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread every interval ms until paused, and again once resumed.
 */
public class Timer {

    public interface OnTimeListener {
        void onTime(Timer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int interval;
    private final OnTimeListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            listener.onTime(Timer.this);
            // The tick is reposted after the listener returns, so with interval 1000 and a
            // listener taking 200 ms, calls come about 1200 ms apart.
            handler.postDelayed(this, interval);
        }
    };

    // Ticks from one interval on when start is true
    public Timer(int interval, boolean start, OnTimeListener listener) {
        this.interval = interval;
        this.listener = listener;
        if (start) {
            handler.postDelayed(tick, interval);
        }
    }

    /**
     * Removes only a pending tick; until it is paused, the queued Runnable keeps this Timer and
     * its listener reachable.
     */
    public void pause() {
        handler.removeCallbacks(tick);
    }

    // Ticks from one interval on again (once, however often it is called)
    public void resume() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }
}
