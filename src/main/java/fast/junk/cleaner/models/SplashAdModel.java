/*
 * Loads the interstitial and native ads used from the splash screen and signals when start-up work
 * is done. load first resets a daily counter of AdX interstitial shows once 24 hours have passed
 * since the stored reset time. It then requests an AdX interstitial only while that count is below
 * the configured maximum and the config allows it. It always requests the DAP and Facebook native
 * ads. Last, it posts InitDoneEvent on the default EventBus, either at once or after
 * InitializeTask finishes on the thread pool. showInterstitial prefers a loaded AdX interstitial,
 * which bumps the counter, and otherwise opens SCInterstitialActivity when a DAP ad is ready.
 */
package fast.junk.cleaner.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.SCInterstitialActivity;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.InterstitialAdLoader;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

/**
 * data model for ads shown from the splash screen
 */
public class SplashAdModel {

  public static class InitDoneEvent {

  }

  /**
   * Runs runInit at background priority off the main thread; onPostExecute then posts
   * InitDoneEvent.
   */
  private class InitializeTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      Logger.info("SplashModel", "InitializeTask doInBackground");
      runInit();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      Logger.info("SplashModel", "InitializeTask onPostExecute result:" + aVoid);
      EventBus.getDefault().post(new InitDoneEvent());
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      onPreInit();
      Logger.info("SplashModel", "InitializeTask onPreExecute");
    }
  }

  private static SplashAdModel instance;

  private InterstitialAdLoader adxInterstitial;
  private DuNativeAdLoader dapInterstitial;
  private FbNativeAdLoader fbNative;

  private boolean initialized = false;

  private Context context;

  public static SplashAdModel getInstance() {
    if (instance == null) {
      instance = new SplashAdModel();
    }
    return instance;
  }

  private SplashAdModel() {

  }

  private void onPreInit() {

  }

  /**
   * The only init work is setting this flag. Once it is true, later load calls post InitDoneEvent
   * directly instead of starting another task.
   */
  private void runInit() {
    initialized = true;
  }

  /**
   * Returns null until load has created the DAP loader.
   */
  public com.duapps.ad.DuNativeAd getDapAd(DuNativeAdLoader.DuAdCallback callback){
    return dapInterstitial != null ? dapInterstitial.takeNativeAd(callback) : null;
  }

  public void showInterstitial(Activity activity) {
    Logger.info("SplashModel", "showInterstitialAd ... 1");
    // Each AdX interstitial shown counts toward the daily limit that load checks; the DAP path
    // leaves the counter unchanged.
    if (adxInterstitial != null && adxInterstitial.isLoaded()) {
      AppSettings appSettings = new AppSettings(activity);
      int currentAdxCount = appSettings.getAdxInterCount();
      appSettings.setAdxInterCount(currentAdxCount + 1);
      Logger.info("SplashModel", "showInterstitialAd ... adx update count to:" + (currentAdxCount + 1));
      adxInterstitial.show();
    } else if (dapInterstitial != null && dapInterstitial.hasNativeAd()) {
      try {
        Logger.info("SplashModel", "showInterstitialAd ... 3");
        // Any exception from starting the activity is ignored.
        Intent displayIntent = new Intent(activity, SCInterstitialActivity.class);
        activity.startActivity(displayIntent);
      } catch (Exception e) {
      }


    }
  }

  public void load(Context context) {
    AppSettings appSettings = new AppSettings(context);
    int maxAdxCount = ConfContainerHolderSingleton.getMaxAdxInterstitalCount();
    long lastResetTime = appSettings.getLastAdxInterTime();
    // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms. If the reset time was 25 hours ago, the
    // count is zeroed and the reset time set to now. If it was 23 hours ago, the count is kept.
    if ((System.currentTimeMillis() - lastResetTime) > 24 * 60 * 60 * 1000) {
      Logger.info("SplashModel", "Over 24 hours reset count");
      appSettings.setAdxInterCount(0);
      appSettings.setLastAdxInterTime(System.currentTimeMillis());
    }
    int currentAdxCount = appSettings.getAdxInterCount();
    boolean mayIRequestAdx = ConfContainerHolderSingleton.mayIRequestAdx();
    Logger.info("SplashModel", "max:" + maxAdxCount + ", currentCount:" + currentAdxCount + ", mayIRequestAdx:" + mayIRequestAdx);
    // With a maximum of 3 and a count of 2, a request is made. With a count of 3, nothing new is
    // requested, and any interstitial loaded earlier can still be shown.
    if (currentAdxCount < maxAdxCount && mayIRequestAdx) {
      if (adxInterstitial == null) {
        adxInterstitial = new InterstitialAdLoader(context, context.getResources().getString(R.string.adx_main_interstitial), null);
      }
      adxInterstitial.load();
    }

    if (dapInterstitial == null) {
      dapInterstitial = new DuNativeAdLoader(context, 136078);
    }
    dapInterstitial.loadAd();

    if (fbNative == null) {
      fbNative = new FbNativeAdLoader(context, context.getResources().getString(R.string.fb_main_native));
    }
    fbNative.loadAd();

    if (!initialized) {
      // The context is stored only on the first load, before the task is started.
      this.context = context.getApplicationContext();
      new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      EventBus.getDefault().post(new InitDoneEvent());
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

}
