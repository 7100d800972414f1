package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's (old API) EventHandler: posts each player event to every handler
 * added (once each, until it is removed), as a message whose data holds the event code under "event".
 */
public class EventHandler {
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerEncounteredError = 0x10a;

    private static final EventHandler INSTANCE = new EventHandler();
    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Only the event code is sent, while libVLC's callback also takes a Bundle of event data from
     * native code, which handlers here never get.
     */
    synchronized void callback(int event) {
        for (Handler h : handlers) {
            Bundle b = new Bundle();
            b.putInt("event", event);
            Message msg = Message.obtain();
            msg.setData(b);
            h.sendMessage(msg);
        }
    }
}
