package com.galmeto.engine.live.lib;

/**
 * A per-frame notification; onFrame passes no frame data.
 */
public interface FrameListener<T> {
    /**
     * call back for frame
     */
    void onFrame();
}
