// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd. It never loads: loadAd
// (b()) reports no fill on the main looper, isAdLoaded is false and the getters return null.
// Some callers use the real member names and others the obfuscated ones (a(listener) is
// setAdListener, b() loadAd, c() destroy, d() isAdLoaded, e() getAdIcon, f() getAdCoverImage,
// g() getAdTitle, h() getAdSubtitle, j() getAdCallToAction; Image.a() is getUrl), so both are here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener listener;

    public static class Image {
        public String a() {
            return null;
        }
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdListener listener) {
        setAdListener(listener);
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when delivered, so an ad destroyed meanwhile reports nothing.
                if (listener != null) {
                    listener.onError(NativeAd.this, new AdError(1001, "No Fill"));
                }
            }
        });
    }

    public void c() {
        listener = null;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean d() {
        return isAdLoaded();
    }

    public Image getAdIcon() {
        return null;
    }

    public Image e() {
        return getAdIcon();
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image f() {
        return getAdCoverImage();
    }

    public String getAdTitle() {
        return null;
    }

    public String g() {
        return getAdTitle();
    }

    public String getAdSubtitle() {
        return null;
    }

    public String h() {
        return getAdSubtitle();
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String j() {
        return getAdCallToAction();
    }

    public String getAdSocialContext() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
