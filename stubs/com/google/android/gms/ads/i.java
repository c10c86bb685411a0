// Stand-in for Google Mobile Ads (AdMob) NativeExpressAdView, under the name the app calls
// (com.google.android.gms.ads.i): an empty layout that never loads; a(request) (loadAd) reports
// no fill (error 3) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class i extends FrameLayout {
    private a_2 adListener;
    private final j videoController = new j();

    public i(Context context) {
        super(context);
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setVideoOptions(k videoOptions) {
    }

    public j getVideoController() {
        return videoController;
    }

    public void setAdListener(a_2 adListener) {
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
}
