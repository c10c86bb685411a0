package fast.junk.cleaner.adapters;

import android.content.Context;

import com.appnext.appnextsdk.API.AppnextAd;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.models.CleanModel;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

/**
 * Adapter for the junk clean result screen: the cards of BoostResultAdapter, with CleanModel's ads.
 * The permission flow of the floating window card uses mode 2 and request code 106 (usage access:
 * 105), which JunkCleanActivity handles. unregisterListeners() undoes the EventBus registration of
 * the constructor.
 */
public class CleanAdapter extends BoostResultAdapter {

    public CleanAdapter(Context context) {
        // Mode 2, request code 106 and the "Clean" label make this the clean flavour. The
        // overrides below move every ad call from BoostModel to CleanModel.
        super(context, 2, 106, "Clean");
    }

    /**
     * Called by CleanResultFragment when its view goes away.
     */
    public void unregisterListeners() {
        // This undoes the EventBus registration made in the constructor. It must run when the view
        // goes, or the adapter stays registered.
        release();
    }

    @Override
    protected NativeAd getFacebookAd(FbNativeAdLoader.FbNativeAdCallback callback) {
        // The Facebook ad still passes through BoostResultAdapter.getNativeAd, so a late ad is
        // dropped once another ad card is listed.
        return CleanModel.getInstance().getFacebookAd(callback);
    }

    @Override
    protected boolean isAdsEnabled() {
        return CleanModel.getInstance().isAdsEnabled();
    }

    @Override
    protected com.duapps.ad.DuNativeAd getDapAd(DuNativeAdLoader.DuAdCallback callback) {
        return CleanModel.getInstance().getDapAd(callback);
    }

    @Override
    protected AppnextAd getAppnextAd(AppnextNativeAdLoader.NativeAdCallback callback) {
        return CleanModel.getInstance().getAppnextAd(callback);
    }

    @Override
    protected void clickAppnextAd(AppnextAd ad) {
        CleanModel.getInstance().clickAppnextAd(ad);
    }

    @Override
    protected void showAppnextAd(AppnextAd ad) {
        CleanModel.getInstance().showAppnextAd(ad);
    }

    @Override
    protected boolean largeInteractionForNative() {
        // Logged on every call, so each read of the setting is tracked.
        boolean large = ConfContainerHolderSingleton.largeInteractionForCleanNative();
        AnalyticsTracker.trackCleanNativeAd(large);
        return large;
    }
}
