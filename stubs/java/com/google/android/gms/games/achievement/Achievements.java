// Stand-in for Play Games' achievements, which no registry serves: an unlock goes nowhere.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {

    public void unlock(GoogleApiClient apiClient, String id) {
    }
}
