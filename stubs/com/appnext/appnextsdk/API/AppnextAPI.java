// Stand-in for the Appnext native ads SDK's com.appnext.appnextsdk.API.AppnextAPI. It never
// loads: loadAds reports an error on the main looper; finish, adClicked and adImpression do
// nothing.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppnextAPI {
    private AppnextAdListener adListener;

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAds(AppnextAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when delivered, so an API finished with its listener removed reports nothing.
                if (adListener != null) {
                    adListener.onError("No Ads");
                }
            }
        });
    }

    public void finish() {
    }

    public void adClicked(AppnextAd ad) {
    }

    public void adImpression(AppnextAd ad) {
    }
}
