/*
 * Picks and hands out one native ad for the fast boost page from several sources. load stores the
 * application context and replaces the Facebook native ad with a fresh request. It also loads
 * either the DAP or the Appnext loader, as ConfContainerHolderSingleton.usingDap() decides, and
 * records that choice in usingDap. fetchAd tries the sources in a fixed order: a loaded Facebook
 * ad, then Appnext, then DAP, then the AdMob views. It reports the first hit to the caller's
 * AdListener, or calls onFailed. A listener kept in adListener lets an Appnext or DAP ad that
 * arrives later still reach the caller once.
 */
package fast.junk.cleaner.models;

import android.content.Context;
import android.view.ViewGroup;

import com.appnext.appnextsdk.API.AppnextAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

/**
 * model for ad in the fast boost page
 */
public class FastBoostAdModel {

  /**
   * Receives the ad that fetchAd picks. onAppnextLoaded can receive null when no Appnext ad is
   * ready, and appnextListener may then call it a second time with a real ad.
   */
  public interface AdListener {
    void onAppnextLoaded(AppnextAd ad);

    void onDuapsLoaded(com.duapps.ad.DuNativeAd ad);

    void onFacebookLoaded(NativeAd ad);

    void onNativeView(ViewGroup adView);

    void onFailed();
  }

  private static FastBoostAdModel instance;

  private DuNativeAdLoader dapAd;
  private AppnextNativeAdLoader appnextLoader;
  private NativeAd fbAd;

  private com.google.android.gms.ads.NativeExpressAdView admobInterstitial;
  private com.google.android.gms.ads.AdView admobBanner;

  private AdListener adListener;
  private  boolean admobLoaded = false;

  private Context context;
  private boolean usingDap = false;

  /**
   * Delivers a DAP ad that becomes ready after fetchAd to the waiting listener, then clears the
   * listener, so each listener gets at most one ad through this path.
   */
  private DuNativeAdLoader.DuAdCallback dapListener = new DuNativeAdLoader.DuAdCallback() {
    @Override
    public void onAdReady(com.duapps.ad.DuNativeAd ad) {
      if (adListener != null) {
        adListener.onDuapsLoaded(ad);
        adListener = null;
      }
    }
  };

  private AppnextNativeAdLoader.NativeAdCallback appnextListener = new AppnextNativeAdLoader.NativeAdCallback() {
    @Override
    public void onNativeAdReady(AppnextAd appnextAd) {
      if (adListener != null) {
        adListener.onAppnextLoaded(appnextAd);
        adListener = null;
        FastBoostAdModel.this.appnextAd = null;
      }
    }
  };

  private AppnextAd appnextAd;

  public static FastBoostAdModel getInstance() {
    if (instance == null) {
      instance = new FastBoostAdModel();
    }
    return instance;
  }

  /**
   * Builds the loader from the stored context, so load must have set context first; load is the
   * only caller.
   */
  private void loadAppnext() {
    Logger.info("FastBoostModel", "load appnext");
    if (appnextLoader == null) {
      appnextLoader = new AppnextNativeAdLoader(context, context.getString(R.string.appnext_fast_boost_native));
    }
    appnextLoader.loadAd();
  }

  private void loadDap() {
    Logger.info("FastBoostModel", "load DAP");
    if (dapAd == null) {
      dapAd = new DuNativeAdLoader(context, 134935);
    }
    dapAd.loadAd();
  }


  public void load(Context context) {
    this.context = context.getApplicationContext();
    // Only the ad still held here is destroyed. An ad already given to a caller is safe from this
    // because fetchAd clears fbAd after handing it over.
    if (fbAd != null) {
      fbAd.destroy();
    }

    fbAd = new NativeAd(context, context.getResources().getString(R.string.fb_fast_boost_native));
    // This listener only logs. fetchAd checks isAdLoaded() at fetch time instead of waiting for
    // this callback.
    fbAd.setAdListener(new fast.junk.cleaner.models.AdListener() {
      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onAdLoaded(Ad ad) {
        Logger.info("FastBoostModel", "fb: loaded");

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Logger.info("FastBoostModel", "fb: failed to load:" + adError.getErrorMessage());
      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    });
    fbAd.loadAd();

    if (ConfContainerHolderSingleton.usingDap()) {
      loadDap();
      usingDap = true;
    } else {
      usingDap = false;
      loadAppnext();
    }
  }

  /**
   * Requires an earlier load that chose Appnext; otherwise appnextLoader is null.
   */
  public void showAppnext(AppnextAd ad) {
    appnextLoader.reportClick(ad);
  }

  public void fetchAd(AdListener listener) {
    Logger.info("FastBoostModel", "get fastboost ads.....");

    // A loaded Facebook ad wins even when Appnext or DAP also has an ad ready. fbAd is cleared so
    // the next load starts a new request instead of destroying the ad the caller now owns.
    if(fbAd!=null && fbAd.isAdLoaded()){
      listener.onFacebookLoaded(fbAd);
      fbAd = null;
      admobBanner = null;
    }
    else if (appnextLoader != null && !usingDap) {
      adListener = listener;
      if (adListener != null) {
        Logger.info("FastBoostModel", "appnext loaded");
        AppnextAd ad = appnextLoader.takeNativeAd(appnextListener);
        adListener.onAppnextLoaded(ad);
        // Without an ad the listener stays, so a later Appnext ad can still reach it.
        if (ad != null) {
          adListener = null;
        }
      }
    }
    else if (dapAd != null && dapAd.hasNativeAd() && usingDap) {
      adListener = listener;
      if (adListener != null) {
        adListener.onDuapsLoaded(dapAd.takeNativeAd(dapListener));
        adListener = null;
      }
    }
    else if(admobBanner != null && admobLoaded){
      if(fbAd != null){
        fbAd.destroy();
        fbAd = null;
      }
      listener.onNativeView(admobBanner);
      if(fbAd != null){
        fbAd.destroy();
        fbAd = null;
      }
      admobBanner = null;
    }
    else if(admobInterstitial != null & admobLoaded){
      listener.onNativeView(admobInterstitial);
      admobInterstitial = null;
    }
    else {
      Logger.info("FastBoostModel", "onAdLoadedFailed.....");
      listener.onFailed();
      if(fbAd != null){
        fbAd.destroy();
        fbAd = null;
      }
      admobBanner = null;
    }
  }

  public void dismissAppnext(AppnextAd ad) {
    appnextLoader.reportImpression(ad);
  }


}
