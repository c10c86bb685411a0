package fast.junk.cleaner.ads;

import android.content.Context;
import android.util.Log;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;

import java.util.ArrayList;

/**
 * Keeps at most one preloaded ad; a caller either takes it or leaves a callback for the next
 * successful load.
 */
public class AppnextNativeAdLoader {
    private Context appContext;
    private AppnextAPI appnextApi;
    private AppnextAd nativeAd;
    private String placementId;
    private NativeAdCallback callback;
    private boolean adLoaded;

    public interface NativeAdCallback {
        void onNativeAdReady(AppnextAd bannerAd);
    }

    /**
     * loadAd replaces this API instance with one built on the application context.
     */
    public AppnextNativeAdLoader(Context context, String placementId) {
        this.appContext = context.getApplicationContext();
        this.placementId = placementId;
        this.appnextApi = new AppnextAPI(context, placementId);
        this.adLoaded = false;
    }

    /**
     * A cached ad is handed out once and cleared. Otherwise null is returned and the callback is
     * kept; call this after loadAd, because loadAd drops any waiting callback.
     */
    public AppnextAd takeNativeAd(NativeAdCallback callback) {
        AppnextAd ad = null;
        Logger.info("AppnextNativeAdLoader", "getNativeAd nativeAd:" + nativeAd);
        if (nativeAd != null) {
            ad = nativeAd;
            nativeAd = null;
            adLoaded = false;
        } else {
            this.callback = callback;
        }
        return ad;

    }

    /**
     * Does nothing without a placement id. The old API is finished with its listener removed
     * first, so a late result from it cannot overwrite the new state.
     */
    public void loadAd() {
        if (this.placementId != null) {
            if (this.appnextApi != null) {
                appnextApi.setAdListener(null);
                appnextApi.finish();
                appnextApi = null;
                adLoaded = false;
            }
            if (nativeAd != null) {
                nativeAd = null;
            }
            this.appnextApi = new AppnextAPI(appContext, placementId);
            appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
                    // An empty result leaves nativeAd null and keeps any waiting callback.
                    if (appnextAds.size() > 0) {
                        nativeAd = appnextAds.get(0);
                        adLoaded = true;

                        AnalyticsTracker.trackAppnextLoaded(placementId);
                    }

                    Logger.info("AppnextNativeAdLoader", "onAdsLoaded..............: " + adLoaded);
                    if (callback != null) {
                        if (appnextAds.size() > 0) {
                            Logger.info("AppnextNativeAdLoader", "call back.......: " + callback.toString());
                            // A waiting callback gets the ad directly, and the ad is not kept for
                            // takeNativeAd.
                            callback.onNativeAdReady(nativeAd);
                            nativeAd = null;
                            callback = null;
                        }

                    }
                }

                @Override
                public void onError(String error) {
                    Logger.error("TRACE", "onAdsLoadError..............: " + error);
                    if (callback != null) {
                        Logger.error("TRACE", "onAdsLoadError..............: " + callback.toString());
                    }
                    AnalyticsTracker.trackAppnextError(placementId);

                    // On error the waiting callback is dropped without being told.
                    nativeAd = null;
                    callback = null;
                    adLoaded = false;
                }
            });

            if (callback != null) {
                callback = null;
            }

            AppnextAdRequest adRequest = new AppnextAdRequest();
            appnextApi.loadAds(adRequest);

            AnalyticsTracker.trackAppnextRequest(placementId);
        }
    }

    public void reportClick(AppnextAd appnextAd) {
        // Clicks and impressions are silently ignored while no API instance exists.
        if (appnextApi != null) {
            Log.d("AppnextNativeAdLoader", "adClicked..............");
            appnextApi.adClicked(appnextAd);
            AnalyticsTracker.trackAppnextClick(placementId);
        }
    }

    public void reportImpression(AppnextAd appnextAd) {
        if (appnextApi != null) {
            appnextApi.adImpression(appnextAd);
            AnalyticsTracker.trackAppnextImpression(placementId);
        }
    }
}
