// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. It never loads:
// loadAd reports no fill on the main looper, isAdLoaded is false and show shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when delivered, so an ad destroyed meanwhile reports nothing.
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError(1001, "No Fill"));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
