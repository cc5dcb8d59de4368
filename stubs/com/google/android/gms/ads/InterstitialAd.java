// Stand-in for the ad SDK's InterstitialAd, which no registry here serves: only what the app calls.
// It reaches no ad server: loadAd makes the ad loaded, show logs that an ad would show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "An interstitial ad would show now: " + adUnitId);
    }
}
