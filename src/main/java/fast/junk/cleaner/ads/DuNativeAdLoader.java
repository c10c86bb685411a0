package fast.junk.cleaner.ads;

import android.content.Context;

import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

import fast.junk.cleaner.log.Logger;

/**
 * Holds one native ad per placement; a loaded ad is either passed to a waiting callback or kept
 * for takeNativeAd.
 */
public class DuNativeAdLoader {

    private Context appContext;
    private DuNativeAd nativeAd;
    private DuAdCallback callback;

    /**
     * 0 means no placement; loadAd then does nothing.
     */
    private int placementId = 0;

    public interface DuAdCallback {
        void onAdReady(DuNativeAd ad);
    }

    private static String nativePlacementConfig = "{" +
            "   \"native\":[" +
            "      {" +
            "         \"pid\":\"134935\"" +
            "      }," +
            "      {" +
            "         \"pid\":\"136078\"" +
            "      }" +
            "   ]" +
            "}";

    /**
     * Registers the placement JSON above with the SDK; called from the application's main-process
     * setup.
     */
    public static void initSdk(final Context context) {
        com.duapps.ad.base.DuAdNetwork.init(context, nativePlacementConfig);
    }

    public DuNativeAdLoader(Context context, int placementId) {
        this.appContext = context.getApplicationContext();
        this.placementId = placementId;
    }

    /**
     * Only an ad whose isAdLoaded() returns true is handed out; a cached one that fails that check stays
     * and the callback is stored instead.
     */
    public DuNativeAd takeNativeAd(DuAdCallback callback) {
        DuNativeAd nativeAd = null;
        if (this.nativeAd != null && this.nativeAd.isAdLoaded()) {
            nativeAd = this.nativeAd;
            this.nativeAd = null;
            this.callback = null;
        } else {
            this.callback = callback;
        }
        return nativeAd;
    }

    public boolean hasNativeAd() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public void loadAd() {
        Logger.info("DapNativeAdLoader", "loadAd mPID = "+placementId);
        // No new request while a usable ad is cached; an unusable cached instance is reused for
        // the new request.
        if (hasNativeAd()) {
            return;
        }
        if (placementId == 0) {
            return;
        }
        if (nativeAd == null) {
            nativeAd = new DuNativeAd(appContext, placementId, 1);
        }
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                Logger.info("DapNativeAdLoader", "onAdLoaded ... 2");
                Logger.info("DapNativeAdLoader", "onAdLoaded ... getImageUrl = "+ad.getImageUrl());

                // Without a waiting callback the loaded ad stays in nativeAd for takeNativeAd.
                if (callback != null) {
                    callback.onAdReady(ad);
                    nativeAd = null;
                    callback = null;
                }
            }

            @Override
            public void onError(DuNativeAd ad, com.duapps.ad.AdError error) {
                // Errors are only logged; a waiting callback stays registered.
                Logger.info("DapNativeAdLoader", "onError = "+error.getErrorCode());
            }

            @Override
            public void onClick(DuNativeAd ad) {
                Logger.info("DapNativeAdLoader", "onClick ... 3");
            }
        });

        nativeAd.load();
    }


}
