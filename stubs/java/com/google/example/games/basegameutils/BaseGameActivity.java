// Stand-in for the Play Games sign-in helper, which no registry serves: a plain Activity that is
// never signed in.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    private final GoogleApiClient apiClient = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return false;
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
