// Stand-in for Google Play services' GoogleApiClient (a Google service, not served here):
// it connects to nothing and only lets the app's calls run.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Builds even with no API added, where Play services throws.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
