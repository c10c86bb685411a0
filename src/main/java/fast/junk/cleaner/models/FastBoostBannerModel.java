/*
 * Keeps one lazily built banner loader for the fast boost page. loadBanner creates it once with
 * the application context and starts a load on every call. getBannerAd hands out its banner, or
 * null before the first loadBanner.
 */
package fast.junk.cleaner.models;

import android.content.Context;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.MobBannerLoader;

public class FastBoostBannerModel {

  private static FastBoostBannerModel instance;
  private MobBannerLoader adxBanner;

  public static FastBoostBannerModel getInstance() {
    if (instance == null) {
      instance = new FastBoostBannerModel();
    }
    return instance;
  }

  public com.google.android.gms.ads.AdView getBannerAd(MobBannerLoader.BannerAdCallback callback) {
    return adxBanner != null ? adxBanner.takeBanner(callback) : null;
  }

  public void loadBanner(Context context) {
    if (adxBanner == null) {
      adxBanner = new MobBannerLoader(context.getApplicationContext(),
          context.getResources().getString(R.string.adx_fast_boost_banner));
    }
    adxBanner.loadBanner();
  }

}
