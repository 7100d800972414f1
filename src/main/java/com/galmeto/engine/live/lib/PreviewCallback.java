/*
 * Declares start, stop and release lifecycle calls for a preview.
 */
package com.galmeto.engine.live.lib;

public interface PreviewCallback<T> {
    void start();

    void stop();

    void release();
}
