package fast.junk.cleaner.models;

import android.content.Context;

import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.FbNativeAdLoader;

/**
 * Lazily created singleton holding the app manager's native loader. getInstance has no locking.
 */
public class AdManager {

  private static AdManager instance;

  private FbNativeAdLoader nativeAd;

  public static AdManager getInstance() {
    if (instance == null) {
      instance = new AdManager();
    }
    return instance;
  }

  public NativeAd getAd(FbNativeAdLoader.FbNativeAdCallback callback) {
    // Returns null until loadAd has created the loader.
    return nativeAd != null ? nativeAd.takeNativeAd(callback) : null;
  }

  public void loadAd(Context context) {
    // One loader is made and then reused, built with the context of the first call.
    if (nativeAd == null) {
      nativeAd = new FbNativeAdLoader(context, context.getResources().getString(R.string.fb_app_manager_native));
    }
    // Every call starts a new load, also when the loader already existed.
    nativeAd.loadAd();
  }
}
