package org.videolan.vlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * Stand-in for VLC's VLCInstance helper: the one player of the app.
 */
public class VLCInstance {
    private static LibVLC instance;

    public static synchronized LibVLC getLibVlcInstance(Context context) throws LibVlcException {
        if (instance == null) {
            // Never throws here, unlike VLC's helper, whose LibVLC init can throw.
            instance = new LibVLC();
        }
        return instance;
    }
}
