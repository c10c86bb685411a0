/*
 * Supplies one native ad to the screen lock. It requests a Facebook ad plus either a DAP or an
 * Appnext ad, as ConfContainerHolderSingleton.usingDap() decides in load. fetchAd stores the
 * caller as pendingListener and hands over the first ready ad, in the order Facebook, Appnext,
 * DAP, AdMob. When nothing is ready, the listener stays pending. The Facebook load callback or the
 * DAP and Appnext callbacks then deliver a later ad to it once and clear it. load drops any
 * pending listener, so a fetch must come after the load it waits on.
 */
package fast.junk.cleaner.models;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import fast.junk.cleaner.models.AdListener;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

/**
 * data model for ad in screen lock
 */
public class ScreenLockAdModel {

  public interface ScreenLockAdListener {
    void onAppnextLoaded(AppnextAd ad);

    void onDuapsLoaded(com.duapps.ad.DuNativeAd ad);

    void onFacebookLoaded(NativeAd ad);

    void onAdmobLoaded(com.google.android.gms.ads.AdView admobAd);
  }

  private static ScreenLockAdModel instance;

  private DuNativeAdLoader dapAd;
  private AppnextNativeAdLoader appnextLoader;
  private NativeAd fbAd;
  private com.google.android.gms.ads.AdView admobAd;

  /**
   * The caller waiting for an ad. fetchAd sets it; it is cleared after any delivery and at the
   * start of load.
   */
  private ScreenLockAdListener pendingListener;
  private boolean admobLoaded = false;

  private Context context;

  private boolean usingDap = false;

  private DuNativeAdLoader.DuAdCallback dapListener = new DuNativeAdLoader.DuAdCallback() {
    @Override
    public void onAdReady(com.duapps.ad.DuNativeAd ad) {
      if (pendingListener != null) {
        pendingListener.onDuapsLoaded(ad);
        pendingListener = null;
      }
    }
  };

  private AppnextNativeAdLoader.NativeAdCallback appnextListener = new AppnextNativeAdLoader.NativeAdCallback() {
    @Override
    public void onNativeAdReady(AppnextAd appnextAd) {
      if (pendingListener != null) {
        Logger.info("ScreenLockModel", "appnext: loaded");
        pendingListener.onAppnextLoaded(appnextAd);
        pendingListener = null;
        ScreenLockAdModel.this.appnextAd = null;
      }
    }

  };

  private AppnextAd appnextAd;

  public static ScreenLockAdModel getInstance() {
    if (instance == null) {
      instance = new ScreenLockAdModel();
    }
    return instance;
  }

  private void loadAppnext() {
    Logger.info("ScreenLockModel", "load appnext");
    if (appnextLoader == null) {
      appnextLoader = new AppnextNativeAdLoader(context, context.getString(R.string.appnext_lock_native));
    }
    appnextLoader.loadAd();
  }

  private void loadDap() {
    Logger.info("ScreenLockModel", "load DAP");
    if (dapAd == null) {
      dapAd = new DuNativeAdLoader(context, 134935);
    }
    dapAd.loadAd();
  }

  public void load(Context context) {

    Logger.info("ScreenLockModel", "load Ad");

    pendingListener = null;
    this.context = context.getApplicationContext();

    // Returning here keeps the loaded ad for the next fetch. It also skips the DAP and Appnext
    // loads for this call and leaves usingDap unchanged.
    if (fbAd != null && fbAd.isAdLoaded()) {
      // no need to load fb ad if already loaded
      return;
    }

    if (fbAd != null) {
      fbAd.destroy();
    }

    fbAd = new NativeAd(context, this.context.getResources().getString(R.string.fb_lock_native));
    fbAd.setAdListener(new AdListener() {
      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onAdLoaded(Ad ad) {
        Logger.info("ScreenLockModel", "fb: loaded");
        // Delivers only when fetchAd ran before the ad finished loading. Otherwise the ad stays in
        // fbAd for the next fetchAd, and load keeps it instead of requesting again.
        if (pendingListener != null) {
          pendingListener.onFacebookLoaded(fbAd);
          fbAd = null; // set to null, so a new request can be triggered in the next load
          pendingListener = null;
        }

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Logger.info("ScreenLockModel", "fb: failed to load:" + adError.getErrorMessage());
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
      loadAppnext();
      usingDap = false;
    }
  }

  /**
   * Requires an earlier load that chose Appnext; otherwise appnextLoader is null.
   */
  public void showAppnext(AppnextAd ad) {
    appnextLoader.reportClick(ad);
  }

  public void fetchAd(ScreenLockAdListener listener) {

    pendingListener = listener;

    // A loaded Facebook ad wins even when Appnext or DAP also has one ready. fbAd is cleared so
    // the next load requests a fresh ad.
    if(fbAd!=null && fbAd.isAdLoaded()){
      if(pendingListener!=null){
        pendingListener.onFacebookLoaded(fbAd);
        fbAd = null;
        pendingListener = null;
      }
    }
    else if (appnextLoader != null && !usingDap) {
      // Without a cached Appnext ad pendingListener is kept here, so a later Appnext ad can still
      // reach it through appnextListener.
      AppnextAd ad = pendingListener != null ? appnextLoader.takeNativeAd(appnextListener) : null;
      if (ad != null) {
        Logger.info("ScreenLockModel", "appnext loaded");
        pendingListener.onAppnextLoaded(ad);
        pendingListener = null;
      }
    }
    else if (dapAd != null && dapAd.hasNativeAd() && usingDap) {
      if (pendingListener != null) {
        Logger.info("ScreenLockModel", "dap loaded");
        pendingListener.onDuapsLoaded(dapAd.takeNativeAd(dapListener));
        pendingListener = null;
      }

    } else if(admobAd != null && admobLoaded){
      // The AdMob view is handed out once; admobLoaded is reset along with it, so it cannot be
      // handed out twice.
      if(pendingListener != null) {
        pendingListener.onAdmobLoaded(admobAd);
        admobAd = null;
        admobLoaded = false;
        pendingListener = null;
      }
    }
  }

  public void dismissAppnext(AppnextAd ad) {
    appnextLoader.reportImpression(ad);
  }

}
