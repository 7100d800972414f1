// Stand-in for Google Play services' GoogleApiClient. connect() answers on the main thread: it
// connects once the user has chosen a Google account for the app (GoogleApiActivity), and otherwise
// fails with SIGN_IN_REQUIRED, whose resolution is that choice.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Replaces any callbacks set before, while Play services' Builder keeps every listener
            // added.
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public Builder addApi(Object api) {
            // The API is ignored, while Play services' build() throws unless addApi was called at
            // least once.
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = getAccountName() != null;
                if (connected) {
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new Intent(context, GoogleApiActivity.class)));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The Google account the user chose for the app, or null.
     */
    public String getAccountName() {
        return context.getSharedPreferences(GoogleApiActivity.PREFS, Context.MODE_PRIVATE).getString(GoogleApiActivity.ACCOUNT, null);
    }
}
