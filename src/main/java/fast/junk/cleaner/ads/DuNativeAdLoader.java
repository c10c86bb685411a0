package fast.junk.cleaner.ads;

import android.content.Context;

import com.duapps.ad.c_2;
import com.duapps.ad.e;

import fast.junk.cleaner.log.Logger;

/**
 * Holds one native ad per placement; a loaded ad is either passed to a waiting callback or kept
 * for takeNativeAd.
 */
public class DuNativeAdLoader {

    private Context appContext;
    private e nativeAd;
    private DuAdCallback callback;

    /**
     * 0 means no placement; loadAd then does nothing.
     */
    private int placementId = 0;

    public interface DuAdCallback {
        void onAdReady(e ad);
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
        com.duapps.ad.base.a_2.a(context, nativePlacementConfig);
    }

    public DuNativeAdLoader(Context context, int placementId) {
        this.appContext = context.getApplicationContext();
        this.placementId = placementId;
    }

    /**
     * Only an ad whose a() returns true is handed out; a cached one that fails that check stays
     * and the callback is stored instead.
     */
    public e takeNativeAd(DuAdCallback callback) {
        e nativeAd = null;
        if (this.nativeAd != null && this.nativeAd.a()) {
            nativeAd = this.nativeAd;
            this.nativeAd = null;
            this.callback = null;
        } else {
            this.callback = callback;
        }
        return nativeAd;
    }

    public boolean hasNativeAd() {
        return nativeAd != null && nativeAd.a();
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
            nativeAd = new e(appContext, placementId, 1);
        }
        nativeAd.a(new c_2() {
            @Override
            public void a(e ad) {
                Logger.info("DapNativeAdLoader", "onAdLoaded ... 2");
                Logger.info("DapNativeAdLoader", "onAdLoaded ... getImageUrl = "+ad.h());

                // Without a waiting callback the loaded ad stays in nativeAd for takeNativeAd.
                if (callback != null) {
                    callback.onAdReady(ad);
                    nativeAd = null;
                    callback = null;
                }
            }

            @Override
            public void a(e ad, com.duapps.ad.a_2 error) {
                // Errors are only logged; a waiting callback stays registered.
                Logger.info("DapNativeAdLoader", "onError = "+error.a());
            }

            @Override
            public void b(e ad) {
                Logger.info("DapNativeAdLoader", "onClick ... 3");
            }
        });

        nativeAd.c();
    }


}
