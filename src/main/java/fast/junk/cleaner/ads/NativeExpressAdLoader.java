package fast.junk.cleaner.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.k;

/**
 * Native express loader with the same take and callback rules as MobBannerLoader, at a size of 320
 * x 300.
 */
public class NativeExpressAdLoader {
    private Context appContext;
    private i adView;
    private j videoController;
    private String adUnitId;
    private NativeExpressAdCallback callback;
    private boolean loaded = false;

    public interface NativeExpressAdCallback {
        void onAdReady(i bannerAd);
    }

    public NativeExpressAdLoader(Context context, String adUnitId) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * Always stores the callback; a returned view is detached from its old parent so it can be
     * added elsewhere.
     */
    public i takeAd(NativeExpressAdCallback callback) {
        i bannerView = null;
        this.callback = callback;
        if (adView != null && loaded) {
            bannerView = adView;
            if (bannerView != null && bannerView.getParent() != null) {
                ViewGroup contentView = (ViewGroup) bannerView.getParent();
                if (contentView != null) {
                    contentView.removeView(bannerView);
                }
            }
        }
        return bannerView;
    }

    public void loadAd() {
        // Reset before the id check, so with a null id takeAd never returns the previous view
        // again.
        loaded = false;
        Log.d("NativeExpressAdLoader", "loadAd");
        if (adUnitId != null) {
            // The replaced view's listener is removed first, so its late load cannot mark or hand
            // out the new view.
            if (adView != null) {
                adView.setAdListener(null);
            }
            adView = new i(appContext);
            adView.setAdSize(new d_2(320, 300));
            adView.setAdUnitId(adUnitId);
            adView.setVideoOptions(new k.a_2().a(true).a());
            videoController = adView.getVideoController();
            // This listener adds nothing beyond the default behaviour.
            videoController.a(new j.a_2() {
                @Override
                public void a() {
                    super.a();
                }
            });
            adView.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void l() {
                    // Video content is only logged; it does not affect whether the ad is
                    // delivered.
                    if (videoController.a()) {
                        Log.d("NativeExpressAdLoader","hasVideoContent true");
                    } else {
                        Log.d("NativeExpressAdLoader","hasVideoContent false");
                    }
                    loaded = true;
                    if (callback != null) {
                        callback.onAdReady(adView);
                        callback = null;
                    }
                }
            });
            adView.a(new c_2.a_2().b("5A07BEF3672FCACD302DB9EC925CD7A6")
                    .b("F29C33E86A99F3D0F72D27EC7B6F344D")
                    .b("AE858A27ECD9BAD51B27D25AC477B622")
                    .a());
        }
    }
}
