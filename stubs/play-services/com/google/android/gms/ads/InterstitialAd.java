/* Stand-in for Google Play services (ads), which no reachable registry serves: called members only. */
package com.google.android.gms.ads;

import android.content.Context;

/** Loads at once; show opens the ad and closes it again. */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
