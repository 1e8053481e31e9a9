package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ads library's banner (ads are not rebuilt here): an empty view that never
 * loads an ad.
 */
public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
