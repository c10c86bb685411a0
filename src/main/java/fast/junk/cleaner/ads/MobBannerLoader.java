package fast.junk.cleaner.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;

import fast.junk.cleaner.log.Logger;

/**
 * Banner loader that keeps the latest banner view and notifies one waiting callback when it loads.
 */
public class MobBannerLoader {
    private Context appContext;
    private com.google.android.gms.ads.e adView;
    private String adUnitId;
    private BannerAdCallback callback;
    private boolean loaded = false;

    public interface BannerAdCallback {
        void onBannerReady(com.google.android.gms.ads.e bannerAd);
    }

    public MobBannerLoader(Context context, String adUnitId) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    /**
     * The callback is stored even when a banner is returned, so the next successful load also
     * reaches it.
     */
    public com.google.android.gms.ads.e takeBanner(BannerAdCallback callback) {
        com.google.android.gms.ads.e bannerView = null;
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
            adView = new com.google.android.gms.ads.e(appContext);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(d_2.e);
            adView.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void a(int i) {
                    super.a(i);
                    Logger.info("MobBannerLoader", "mob: failed to load:" + i);
                }

                @Override
                public void l() {
                    super.l();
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
            adView.a(new c_2.a_2().b("5A07BEF3672FCACD302DB9EC925CD7A6")
                    .b("AE858A27ECD9BAD51B27D25AC477B622")
                    .a());
        }
    }
}
