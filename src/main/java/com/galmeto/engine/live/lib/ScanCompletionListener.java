/*
 * Receives media scanner completion callbacks for a CameraPreview.PreviewRunnerTask. Only when
 * that task holds a scan result, it posts a Runnable to the task's handler, so the result and the
 * scanned URI are read on the handler's thread.
 */
package com.galmeto.engine.live.lib;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galmeto.engine.util.media.MediaScanResult;

final class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    private CameraPreview.PreviewRunnerTask outer;

    ScanCompletionListener(CameraPreview.PreviewRunnerTask outer) {
        this.outer = outer;
    }

    @Override
    final public void onScanCompleted(final String path, final Uri uri) {
        if (outer.mScanResult != null)
            outer.mHandler.post(new Runnable() {
                @Override
                final public void run() {
                    MediaScanResult result = outer.mScanResult;
                    Uri scannedUri = uri;
                }
            });
    }
}
