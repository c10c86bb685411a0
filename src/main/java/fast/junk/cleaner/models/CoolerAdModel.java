/*
 * Holds the cooler screen's ad loaders in one process-wide instance. loadBanner and loadNative
 * each build their loader on the first call, then reuse it and start a new load on every call.
 * getNativeAd hands out a cached native ad. The instance also keeps a RatioSnapshot that other
 * code sets and reads.
 */
package fast.junk.cleaner.models;

import android.content.Context;

import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.NativeExpressAdLoader;
import fast.junk.cleaner.memory.RatioSnapshot;

public class CoolerAdModel {

  private static CoolerAdModel instance;

  private NativeExpressAdLoader bannerAd;
  private FbNativeAdLoader nativeAd;

  private RatioSnapshot listener;

  public static CoolerAdModel getInstance() {
    if (instance == null) {
      instance = new CoolerAdModel();
    }
    return instance;
  }

  /**
   * Returns null until loadNative has run at least once; after that, takeNativeAd decides both the
   * result and what happens with the callback.
   */
  public NativeAd getNativeAd(FbNativeAdLoader.FbNativeAdCallback callback) {
    return nativeAd != null ? nativeAd.takeNativeAd(callback) : null;
  }

  public void loadBanner(Context context) {
    if (bannerAd == null) {
      bannerAd = new NativeExpressAdLoader(context.getApplicationContext(),
        context.getResources().getString(R.string.admob_cooler_banner));
    }
    bannerAd.loadAd();
  }

  public void setListener(RatioSnapshot listener) {
    this.listener = listener;
  }

  public RatioSnapshot getListener() {
    return this.listener;
  }


  public void loadNative(Context context) {
    if (nativeAd == null) {
      // Unlike the banner loader, this loader gets the caller's context as given, not its
      // application context.
      nativeAd = new FbNativeAdLoader(context, context.getResources().getString(R.string.fb_cooler_native));
    }
    nativeAd.loadAd();
  }


}
