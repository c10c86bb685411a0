package fast.junk.cleaner.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;

/**
 * Loads a Google and a Facebook interstitial side by side; show prefers the Facebook one.
 */
public class InterstitialAdLoader {
    private Context appContext;
    private String mobUnitId;
    private String fbUnitId;
    private InterstitialAd mobAd;
    private com.facebook.ads.InterstitialAd fbAd;

    public InterstitialAdLoader(Context context, String mobUnitId, String fbUnitId) {
        this.appContext = context.getApplicationContext();
        this.mobUnitId = mobUnitId;
        this.fbUnitId = fbUnitId;

        com.facebook.ads.AdSettings.addTestDevice("56b36fefef8b5d7d0a01992e4c1ecf7a");
    }

    public boolean isLoaded() {
        // True when either ad is ready, and load then requests neither.
        return (fbAd != null && fbAd.isAdLoaded()) || (mobAd != null && mobAd.isLoaded());
    }

    public void load() {
        if (isLoaded()) {
            return;
        }

        if (mobUnitId != null) {
            mobAd = new InterstitialAd(appContext);
            mobAd.setAdUnitId(mobUnitId);
            mobAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.info("InterstitialAdLoader", "mob: failed to load:" + errorCode);
                }

                @Override
                public void onAdClosed() {
                    // After this callback mobAd is null, so isLoaded and show ignore the Google ad
                    // until the next load.
                    mobAd = null;

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.info("InterstitialAdLoader", "mob: loaded");
                }

            });
            AdRequest.Builder mobRequestBuilder = new AdRequest.Builder();
            mobAd.loadAd(

                    mobRequestBuilder.addTestDevice("8d44466a1a1ef9dcecfff379bb24dcdb").build());

        }

        if (fbUnitId != null) {
            if (fbAd != null) {
                fbAd.setAdListener(null);
                fbAd.destroy();
            }
            fbAd = new com.facebook.ads.InterstitialAd(appContext, fbUnitId);
            fbAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Logger.info("InterstitialAdLoader", "fb: loaded");
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // After this callback the Facebook ad is destroyed and cleared.
                    if (fbAd != null) {
                        fbAd.destroy();
                        fbAd = null;
                    }
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    Logger.info("InterstitialAdLoader", "fb: failed to load:" + adError.getErrorMessage());
                    switch (adError.getErrorCode()) {
                        // no fill
                        case 1001: {
                            new FbNoFillTracker(appContext, fbUnitId).recordNoFill();
                            AnalyticsTracker.trackNoFill("interstitial");
                        }
                        break;
                    }
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });

            FbNoFillTracker tracker = new FbNoFillTracker(appContext, fbUnitId);
            // When skipped, fbAd exists but never loads, so isLoaded depends only on the Google
            // ad.
            if (tracker.hasRecentNoFill()) {
                // skip loading if there is recently no-fill error
            } else {
                // Load the interstitial ad
                fbAd.loadAd();
            }
        }
    }

    /**
     * Does nothing when neither ad is ready.
     */
    public void show() {
        if (fbAd != null && fbAd.isAdLoaded()) {
            fbAd.show();
        } else if (mobAd != null && mobAd.isLoaded()) {
            mobAd.show();
        }
    }
}
