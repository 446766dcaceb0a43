/*
 * Stand-in for Google's ads SDK (play-services-ads), a service that can't be had here. It records
 * the ad unit id, each load and each show, and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    public int loads, shows;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        loads++;
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shows++;
        loaded = false;
    }
}
