package com.calritia.automaticlyrics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial ad that MusicStartedReceiver shows now and then. Created by MainActivity,
 * released by Destroy when it goes.
 */
public class Advertise {
    public static InterstitialAd mInterstitialAd;

    public Advertise(Context context, Activity activity) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(context.getString(R.string.ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void Destroy() {
        mInterstitialAd = null;
    }
}
