package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ads library's full-screen ad (ads are not rebuilt here). No ad ever loads, so
 * isAdLoaded() is always false and show() shows nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
