package fast.junk.cleaner.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;

/**
 * Native ad loader that stops requesting a placement for 30 s after a no-fill error.
 */
public class FbNativeAdLoader {
    private Context appContext;
    private NativeAd nativeAd;
    private FbNativeAdCallback callback;
    private String placementId;

    public interface FbNativeAdCallback {
        void onNativeAdLoaded(NativeAd nativeAd);
        void onAdFailed();
    }

    public FbNativeAdLoader(Context context, String placementId) {
        this.appContext = context.getApplicationContext();
        this.placementId = placementId;

        com.facebook.ads.AdSettings.addTestDevice("56b36fefef8b5d7d0a01992e4c1ecf7a");
    }

    /**
     * On the success path any earlier callback is left in place.
     */
    public NativeAd takeNativeAd(FbNativeAdCallback callback) {
        NativeAd nativeBannerAd = null;
        Logger.info("FbNativeAdLoader", "getNativeAd nativeAd:" + nativeAd);
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            nativeBannerAd = nativeAd;
            nativeAd = null;
        } else {
            this.callback = callback;
        }
        return nativeBannerAd;
    }

    public boolean hasNativeAd() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public void loadAd() {
        if (hasNativeAd()) {
            return;
        }
        if (placementId == null) {
            return;
        }
        // Any earlier instance is destroyed with its listener detached before a new one replaces
        // it.
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }

        nativeAd = new NativeAd(appContext, placementId);
        nativeAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Logger.info("FbNativeAdLoader", "fb nativeAd:" + placementId + " failed to load: " + adError.getErrorMessage() + ", code: " + adError.getErrorCode());
                switch (adError.getErrorCode()) {
                    // no fill
                    case 1001: {
                        new FbNoFillTracker(appContext, placementId).recordNoFill();
                        AnalyticsTracker.trackNoFill("native");
                    }
                    break;
                    default:
                        break;
                }
                // The failure callback is not cleared and can fire again on a later failure.
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.info("FbNativeAdLoader", "fb nativeAd:" + placementId + " loaded !!!!!!!!!!!!!!! onAdLoaded:" + callback);
                // Without a waiting callback the loaded ad stays cached for takeNativeAd.
                if (callback != null) {
                    callback.onNativeAdLoaded(nativeAd);
                    nativeAd = null;
                    callback = null;
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        });

        FbNoFillTracker tracker = new FbNoFillTracker(appContext, placementId);
        // When skipped, nativeAd is a fresh instance that never loads, so hasNativeAd stays false
        // and the next loadAd replaces it.
        if (tracker.hasRecentNoFill()) {
            // skip loading if there is recently no-fill error
            return;
        } else {
            Logger.info("FbNativeAdLoader", "try load fb id with pid:" + placementId);
            // A callback set before this call is dropped; takeNativeAd must follow loadAd.
            if (callback != null) {
                callback = null;
            }
            // Load the Native Ad
            nativeAd.loadAd();
        }
    }
}
