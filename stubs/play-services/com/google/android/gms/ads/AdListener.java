/* Stand-in for Google Play services (ads), which no reachable registry serves: called members only. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
