// Stand-in for Google Play services' GoogleApiClient (not served): connecting does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /**
     * Does nothing here; the real client connects to Google Play services.
     */
    public void connect() {
    }

    public void disconnect() {
    }
}
