// Stand-in for Facebook Audience Network's InterstitialAd, under the name the app calls
// (com.facebook.ads.g): a(listener) is setAdListener, a() loadAd, b() destroy, c() isAdLoaded,
// d() show. It never loads: a() reports no fill on the main looper and d() shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g implements Ad {
    private h listener;

    public g(Context context, String placementId) {
    }

    public void a(h listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when delivered, so an ad destroyed meanwhile reports nothing.
                if (listener != null) {
                    listener.onError(g.this, new AdError(1001, "No Fill"));
                }
            }
        });
    }

    public void b() {
        listener = null;
    }

    public boolean c() {
        return false;
    }

    public boolean d() {
        return false;
    }
}
