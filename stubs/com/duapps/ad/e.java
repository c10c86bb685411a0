// Stand-in for the DU Ad Platform's DuNativeAd, under the name the app calls (com.duapps.ad.e):
// a() is isAdLoaded, a(listener) setMobulaAdListener, c() load, e() getTitle, f() getShortDesc,
// g() getIconUrl, h() getImageUrl, i() getCallToAction, a(view) registerViewForInteraction.
// It never loads: c() reports no fill (error 1001) on the main looper, a() is false and the
// getters return null.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e {
    private c_2 listener;

    public e(Context context, int placementId, int cacheSize) {
    }

    public boolean a() {
        return false;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void c() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(e.this, new a_2(1001));
                }
            }
        });
    }

    public String e() {
        return null;
    }

    public String f() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }

    public void a(View view) {
    }
}
