// Stand-in for the DU Ad Platform's com.duapps.ad.DuNativeAd. It never loads: load reports no
// fill (error 1001) on the main looper, isAdLoaded is false and the getters return null.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DuNativeAd {
    private DuAdListener listener;

    public DuNativeAd(Context context, int placementId, int cacheSize) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(DuNativeAd.this, new AdError(1001));
                }
            }
        });
    }

    public String getTitle() {
        return null;
    }

    public String getShortDesc() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }
}
