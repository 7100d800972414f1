/*
 * A SurfaceView that registers itself as its own holder callback, so isSurfaceCreated tells
 * whether the surface exists right now. setSize is the one path for the shown video size: it
 * records the size in Global under the current orientation, resizes the view through its layout
 * params and then notifies the listener.
 */
package com.renvonor.ui.widget.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface a room's stream is drawn on. It knows whether its surface exists, takes the size the
 * video is shown at, keeps that size in Global for the current orientation, and tells its listener
 * that the stream shows.
 */
public class PlaySurface extends SurfaceView implements SurfaceHolder.Callback {
    private boolean surfaceCreated;
    private OnLiveLoadCompleteListener listener;

    public interface OnLiveLoadCompleteListener {
        void onLiveLoadComplete();
    }

    public PlaySurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor so the first create event is not missed.
        getHolder().addCallback(this);
    }

    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    public void setLiveLoadCompleteListener(OnLiveLoadCompleteListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        // Orientation is read at call time, so a size set in landscape changes only the landscape
        // pair.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Global.landscapeVideoWidth = width;
            Global.landscapeVideoHeight = height;
        } else {
            Global.portraitVideoWidth = width;
            Global.portraitVideoHeight = height;
        }
        // getLayoutParams is non-null only once the view sits in a layout; setLayoutParams then
        // asks for a new layout at this size.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        // Fires on every setSize call, not just the first.
        if (listener != null) {
            listener.onLiveLoadComplete();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared here so isSurfaceCreated stays false between a destroy and the next create.
        surfaceCreated = false;
    }
}
