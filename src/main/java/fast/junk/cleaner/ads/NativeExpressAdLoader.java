package fast.junk.cleaner.ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

/**
 * Native express loader with the same take and callback rules as MobBannerLoader, at a size of 320
 * x 300.
 */
public class NativeExpressAdLoader {
    private Context appContext;
    private NativeExpressAdView adView;
    private VideoController videoController;
    private String adUnitId;
    private NativeExpressAdCallback callback;
    private boolean loaded = false;

    public interface NativeExpressAdCallback {
        void onAdReady(NativeExpressAdView bannerAd);
    }

    public NativeExpressAdLoader(Context context, String adUnitId) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * Always stores the callback; a returned view is detached from its old parent so it can be
     * added elsewhere.
     */
    public NativeExpressAdView takeAd(NativeExpressAdCallback callback) {
        NativeExpressAdView bannerView = null;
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
            adView = new NativeExpressAdView(appContext);
            adView.setAdSize(new AdSize(320, 300));
            adView.setAdUnitId(adUnitId);
            adView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
            videoController = adView.getVideoController();
            // This listener adds nothing beyond the default behaviour.
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    // Video content is only logged; it does not affect whether the ad is
                    // delivered.
                    if (videoController.hasVideoContent()) {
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
            adView.loadAd(new AdRequest.Builder().addTestDevice("5A07BEF3672FCACD302DB9EC925CD7A6")
                    .addTestDevice("F29C33E86A99F3D0F72D27EC7B6F344D")
                    .addTestDevice("AE858A27ECD9BAD51B27D25AC477B622")
                    .build());
        }
    }
}
