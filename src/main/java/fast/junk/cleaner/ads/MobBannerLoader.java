package fast.junk.cleaner.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fast.junk.cleaner.log.Logger;

/**
 * Banner loader that keeps the latest banner view and notifies one waiting callback when it loads.
 */
public class MobBannerLoader {
    private Context appContext;
    private AdView adView;
    private String adUnitId;
    private BannerAdCallback callback;
    private boolean loaded = false;

    public interface BannerAdCallback {
        void onBannerReady(AdView bannerAd);
    }

    public MobBannerLoader(Context context, String adUnitId) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * The callback is stored even when a banner is returned, so the next successful load also
     * reaches it.
     */
    public AdView takeBanner(BannerAdCallback callback) {
        AdView bannerView = null;
        this.callback = callback;
        if (adView != null && loaded) {
            bannerView = adView;
            if (bannerView != null && bannerView.getParent() != null) {
                // A view can have only one parent, so the banner is detached before the caller
                // adds it elsewhere.
                ViewGroup contentView = (ViewGroup) bannerView.getParent();
                if (contentView != null) {
                    contentView.removeView(bannerView);
                }
            }
        }
        return bannerView;
    }

    /**
     * Every call builds a new view, which replaces the old one even before it loads.
     */
    public void loadBanner() {
        if (adUnitId != null) {
            // The replaced view's listener is removed first, so its late load cannot mark or hand
            // out the new view.
            if (adView != null) {
                adView.setAdListener(null);
            }
            adView = new AdView(appContext);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.info("MobBannerLoader", "mob: failed to load:" + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loaded = true;
                    Logger.info("MobBannerLoader", "mob: loaded");
                    if (callback != null) {
                        callback.onBannerReady(adView);
                        callback = null;
                    }
                }
            });

            // Reset before the request so takeBanner does not return the new view before it loads.
            loaded = false;
            adView.loadAd(new AdRequest.Builder().addTestDevice("5A07BEF3672FCACD302DB9EC925CD7A6")
                    .addTestDevice("AE858A27ECD9BAD51B27D25AC477B622")
                    .build());
        }
    }
}
