package com.sellalia.nerrowinfotech.other;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One interstitial ad for the whole app: requested with the backend's ad unit id at launch, shown
 * as the screens open once it has loaded, then requested again.
 */
public class Method {
    public static InterstitialAd interstitialAd;

    public static void SendRequestInterstitialAds(Activity activity, String adid) {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(adid);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void ShowInterstitialAds(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
