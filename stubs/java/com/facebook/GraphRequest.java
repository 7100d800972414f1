// Stand-in for the Facebook SDK's GraphRequest: executeAsync answers on the main thread with an
// empty response.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private Callback callback;

    /**
     * Ignores both arguments, whereas the SDK queries this Graph path.
     */
    public GraphRequest(AccessToken accessToken, String graphPath) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse());
            }
        });
    }
}
