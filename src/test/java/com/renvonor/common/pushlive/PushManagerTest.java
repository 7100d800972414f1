/*
 * Tests PushManager's start, retry and stop handling under Robolectric, with the native pushengine
 * library loaded and a main-looper Handler that records every message object the manager posts.
 * setUp builds a fresh manager and a 1280x720 engine for each test. The tests then feed it push
 * callbacks and advance the looper's clock so that delayed work fires. The last test drives
 * MAudioRecord directly to check that a suspended thread can still be stopped.
 */
package com.renvonor.common.pushlive;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.galmeto.engine.push.PushParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    static {
        System.loadLibrary("pushengine");
    }

    /**
     * Filled on the main looper, so it only grows when a test idles the looper.
     */
    private final List<Object> shown = new ArrayList<Object>();
    private PushManager manager;

    @Before
    public void setUp() {
        manager = new PushManager(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                shown.add(msg.obj);
            }
        });
        // Uses a default PushParam, so each test starts from the same unconfigured settings.
        manager.createEngine(new PushParam(), new Point(1280, 720), false);
    }

    // No push URL was fetched: the start fails and must not count as live
    @Test
    public void failedStartIsNotLive() {
        // A null URL must make startEngine return false.
        assertFalse(manager.startEngine(null));
    }

    // The screen stops the push while a retry waits: the retry must not start it again
    @Test
    public void stopCancelsThePendingRetry() {
        assertTrue(manager.startEngine("rtmp://127.0.0.1/live/test"));
        // Feeds a push callback with code 0x10000006, which the assertion below expects to post
        // the retry notice and leave a retry pending.
        manager.onPushMessage(0x10000006, null, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown.contains("Connect failed, retry!\n"));

        manager.stopEngine();
        // Advances the looper clock by 6 s, so any delayed retry still queued would run now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The status stays STOP only if the retry was dropped; a retry that ran would have started
        // the engine again.
        assertEquals(PushParam.KKPUSH_STATUS_STOP, manager.getPushEngine().getPushStatus());
    }

    // Stopping a suspended mic thread must wake it, so it ends and frees the mic
    @Test
    public void stopEndsASuspendedMicThread() throws Exception {
        MAudioRecord mic = new MAudioRecord(null);
        // Suspended before it starts, so the thread's first wait comes before it does any
        // recording.
        mic.suspendThread();
        mic.start();
        // Polls up to 500 times at 10 ms, about 5 s, for the thread to block.
        for (int i = 0; i < 500 && mic.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, mic.getState());

        mic.stopThread();
        // The join is bounded, and isAlive below turns a thread still waiting after 5 s into a
        // failure.
        mic.join(5000);

        assertFalse(mic.isAlive());
    }
}
