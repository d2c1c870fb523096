// Stand-in for the Audience Network ad SDK, which is not served: loads at once and shows a plain
// dialog in place of the full-screen ad.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The placement ID is ignored here; the SDK uses it to pick the ad served.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        new AlertDialog.Builder(context).setMessage("Interstitial ad").setPositiveButton("ok", null).show();
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
