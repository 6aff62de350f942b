// Stand-in for Play services' client, which no registry serves: never connected.
package com.google.android.gms.common.api;

public class GoogleApiClient {

    public boolean isConnected() {
        return false;
    }
}
