// Stand-in for Google Mobile Ads (AdMob) InterstitialAd, under the name the app calls
// (com.google.android.gms.ads.h): a(id) is setAdUnitId, a(listener) setAdListener, a(request)
// loadAd, a() isLoaded, b() show. It never loads: loadAd reports no fill (error 3) on the main
// looper, isLoaded is false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private a_2 adListener;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 adListener) {
        this.adListener = adListener;
    }

    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a(3);
                }
            }
        });
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
