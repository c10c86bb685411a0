/*
 * Holds one lazily created native-ad loader per network for the boost flow and hands ads out
 * through callbacks. It also keeps the last BoostDoneEvent and an ads-enabled flag until they are
 * replaced. Each load method builds its loader on the first call and reuses it afterwards, and
 * each get method returns null until the matching loader exists.
 */
package fast.junk.cleaner.models;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.MobBannerLoader;
import fast.junk.cleaner.ads.NativeExpressAdLoader;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.memory.BoostDoneEvent;

public class BoostModel
{
	private static BoostModel instance;

	/**
	 * Created on the first call and kept in a static field, so its state lasts as long as the
	 * class stays loaded.
	 */
	public static BoostModel getInstance() {
		if (instance == null) {
			instance = new BoostModel();
		}
		return instance;
	}

	private AppnextNativeAdLoader appnextNative;
	private DuNativeAdLoader dapNative;
	private MobBannerLoader admobNative;
	private FbNativeAdLoader facebookNative;
	private NativeExpressAdLoader admobInterstitial;

	/**
	 * False until setAdsEnabled(true) is called.
	 */
	private boolean adsEnabled = false;
	private BoostDoneEvent boostResult;

	public AppnextAd getAppnextAd(AppnextNativeAdLoader.NativeAdCallback callback)
	{
		// A null return means the loader has not been created yet, that is, the matching load
		// method has not run.
		if (appnextNative != null) {
			return appnextNative.takeNativeAd(callback);
		} else {
			return null;
		}
	}

	public com.duapps.ad.DuNativeAd getDapAd(DuNativeAdLoader.DuAdCallback callback)
	{
		if (dapNative != null) {
			return dapNative.takeNativeAd(callback);
		} else {
			return null;
		}
	}

	public com.facebook.ads.NativeAd getFacebookAd(FbNativeAdLoader.FbNativeAdCallback callback) {
		if (facebookNative != null) {
			return facebookNative.takeNativeAd(callback);
		} else {
			return null;
		}
	}

	public com.google.android.gms.ads.AdView getAdmobAd(MobBannerLoader.BannerAdCallback callback) {
		if (admobNative != null) {
			return admobNative.takeBanner(callback);
		} else {
			return null;
		}
	}

	public com.google.android.gms.ads.NativeExpressAdView getAdmobInterstitialAd(NativeExpressAdLoader.NativeExpressAdCallback callback) {
		if (admobInterstitial != null) {
			return admobInterstitial.takeAd(callback);
		} else {
			return null;
		}
	}

	public void loadFacebookBoost(Context context) {
		// Built once with the caller's context and a resource string, then asked for an ad on
		// every call, including repeats.
		if (facebookNative == null) {
			facebookNative = new FbNativeAdLoader(context, context.getResources().getString(R.string.fb_boost_native));
		}
		facebookNative.loadAd();
	}

	public void loadAppnextBoost(Context context) {
		if (appnextNative == null) {
			appnextNative = new AppnextNativeAdLoader(context, context.getResources().getString(R.string.appnext_boost_native));
		}
		appnextNative.loadAd();
	}

	public void loadDapBoost(Context context) {
		Logger.info("BoostModel", "load DAP");
		if (dapNative == null) {
			dapNative = new DuNativeAdLoader(context, 134935);
		}
		dapNative.loadAd();
	}

	public void showAppnextAd(AppnextAd ad)
	{
		// Reports nothing when either the loader or the ad is missing.
		if (appnextNative != null && ad != null) {
			appnextNative.reportImpression(ad);
		}
	}

	public void clickAppnextAd(AppnextAd ad) {
		if (appnextNative != null && ad != null) {
			appnextNative.reportClick(ad);
		}
	}

	public void setBoostResult(BoostDoneEvent boostResult) {
		// Held until replaced; getBoostResult returns null before the first call.
		this.boostResult = boostResult;
	}

	public BoostDoneEvent getBoostResult() {
		return boostResult;
	}

	public void setAdsEnabled(boolean enabled) {
		this.adsEnabled = enabled;
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}
}
