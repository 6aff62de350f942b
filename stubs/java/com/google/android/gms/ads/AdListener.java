// Stand-in for AdMob, which no registry serves: the listener the app subclasses.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
