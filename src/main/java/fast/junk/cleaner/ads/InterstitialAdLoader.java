package fast.junk.cleaner.ads;

import android.content.Context;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.log.Logger;

/**
 * Loads a Google and a Facebook interstitial side by side; show prefers the Facebook one.
 */
public class InterstitialAdLoader {
    private Context appContext;
    private String mobUnitId;
    private String fbUnitId;
    private h mobAd;
    private com.facebook.ads.g fbAd;

    public InterstitialAdLoader(Context context, String mobUnitId, String fbUnitId) {
        this.appContext = context.getApplicationContext();
        this.mobUnitId = mobUnitId;
        this.fbUnitId = fbUnitId;

        com.facebook.ads.e.a("56b36fefef8b5d7d0a01992e4c1ecf7a");
    }

    public boolean isLoaded() {
        // True when either ad is ready, and load then requests neither.
        return (fbAd != null && fbAd.c()) || (mobAd != null && mobAd.a());
    }

    public void load() {
        if (isLoaded()) {
            return;
        }

        if (mobUnitId != null) {
            mobAd = new h(appContext);
            mobAd.a(mobUnitId);
            mobAd.a(new com.google.android.gms.ads.a_2() {

                @Override
                public void a(int i) {
                    super.a(i);
                    Logger.info("InterstitialAdLoader", "mob: failed to load:" + i);
                }

                @Override
                public void i() {
                    // After this callback mobAd is null, so isLoaded and show ignore the Google ad
                    // until the next load.
                    mobAd = null;

                }

                @Override
                public void l() {
                    super.l();
                    Logger.info("InterstitialAdLoader", "mob: loaded");
                }

            });
            c_2.a_2 mobRequestBuilder = new c_2.a_2();
            mobAd.a(

                    mobRequestBuilder.b("8d44466a1a1ef9dcecfff379bb24dcdb").a());

        }

        if (fbUnitId != null) {
            if (fbAd != null) {
                fbAd.a(null);
                fbAd.b();
            }
            fbAd = new com.facebook.ads.g(appContext, fbUnitId);
            fbAd.a(new com.facebook.ads.h() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Logger.info("InterstitialAdLoader", "fb: loaded");
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void a(com.facebook.ads.Ad ad) {
                }

                @Override
                public void b(com.facebook.ads.Ad ad) {
                    // After this callback the Facebook ad is destroyed and cleared.
                    if (fbAd != null) {
                        fbAd.b();
                        fbAd = null;
                    }
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    Logger.info("InterstitialAdLoader", "fb: failed to load:" + adError.b());
                    switch (adError.a()) {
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
                fbAd.a();
            }
        }
    }

    /**
     * Does nothing when neither ad is ready.
     */
    public void show() {
        if (fbAd != null && fbAd.c()) {
            fbAd.d();
        } else if (mobAd != null && mobAd.a()) {
            mobAd.b();
        }
    }
}
