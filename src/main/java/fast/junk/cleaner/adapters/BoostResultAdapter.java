package fast.junk.cleaner.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cards.holders.DuNativeAdHolder;
import fast.junk.cleaner.cards.holders.DuNativeAdMediumHolder;
import fast.junk.cleaner.models.BoostModel;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

/**
 * Adapter for the boost result screen: the cards of CoolerResultAdapter. The ad card comes from
 * BoostModel: Facebook (4), then DAP (15) or Appnext (10) depending on BoostModel.isAdsEnabled().
 * The permission flow of the floating window card uses mode 1 and request code 104, which
 * BoostActivity handles. release() undoes the EventBus registration of the constructor.
 * CleanAdapter is the same list for the junk clean result, with its own mode, labels and ads.
 */
public class BoostResultAdapter extends CoolerResultAdapter {

    /**
     * The DAP ad behind card type 15, taken either from the immediate return of getDapAd or from
     * its late callback.
     */
    private com.duapps.ad.DuNativeAd dapAd;
    private AppnextAd appnextAd;

    public BoostResultAdapter(final Context context) {
        this(context, 1, 104, "Boost");
    }

    protected BoostResultAdapter(final Context context, int mode, int overlayRequestCode, String label) {
        super(context, mode, overlayRequestCode, label);
    }

    /**
     * Facebook's ad first; when it is not there at once, DAP's or Appnext's. An ad that arrives
     * late goes on top of the cards already listed; only the first ad is shown.
     */
    @Override
    protected void addAdCard() {
        // The parent's card comes first. Once any ad card (4, 15 or 10) is listed, no second one
        // is added.
        super.addAdCard();
        if (hasAdCard()) {
            return;
        }
        if (isAdsEnabled()) {
            dapAd = getDapAd(new DuNativeAdLoader.DuAdCallback() {
                @Override
                public void onAdReady(com.duapps.ad.DuNativeAd ad) {
                    // The callback can fire after another ad card was already listed. This check
                    // keeps the list to one ad card.
                    if (!hasAdCard() && ad != null && ad.isAdLoaded()) {
                        dapAd = ad;
                        // The list may already be on screen, so the late card goes in at position
                        // 0 and the insert is notified.
                        cardTypes.add(0, 15);
                        notifyItemInserted(0);
                    }
                }
            });
            if (dapAd != null && dapAd.isAdLoaded()) {
                // An ad that is ready at once is appended after the cards listed so far, with no
                // notify here.
                cardTypes.add(15);
            }
        } else {
            appnextAd = getAppnextAd(new AppnextNativeAdLoader.NativeAdCallback() {
                @Override
                public void onNativeAdReady(AppnextAd ad) {
                    if (!hasAdCard() && ad != null) {
                        appnextAd = ad;
                        cardTypes.add(0, 10);
                        notifyItemInserted(0);
                    }
                }
            });
            if (appnextAd != null) {
                cardTypes.add(10);
            }
        }
    }

    @Override
    protected NativeAd getNativeAd(final FbNativeAdLoader.FbNativeAdCallback callback) {
        return getFacebookAd(new FbNativeAdLoader.FbNativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // A Facebook ad that arrives after another ad card is listed is dropped. A failure
                // is always passed on.
                if (!hasAdCard()) {
                    callback.onNativeAdLoaded(nativeAd);
                }
            }

            @Override
            public void onAdFailed() {
                callback.onAdFailed();
            }
        });
    }

    protected NativeAd getFacebookAd(FbNativeAdLoader.FbNativeAdCallback callback) {
        return BoostModel.getInstance().getFacebookAd(callback);
    }

    protected boolean isAdsEnabled() {
        return BoostModel.getInstance().isAdsEnabled();
    }

    protected com.duapps.ad.DuNativeAd getDapAd(DuNativeAdLoader.DuAdCallback callback) {
        return BoostModel.getInstance().getDapAd(callback);
    }

    protected AppnextAd getAppnextAd(AppnextNativeAdLoader.NativeAdCallback callback) {
        return BoostModel.getInstance().getAppnextAd(callback);
    }

    protected void clickAppnextAd(AppnextAd ad) {
        BoostModel.getInstance().clickAppnextAd(ad);
    }

    protected void showAppnextAd(AppnextAd ad) {
        BoostModel.getInstance().showAppnextAd(ad);
    }

    @Override
    protected boolean largeInteractionForNative() {
        boolean large = ConfContainerHolderSingleton.largeInteractionForBoostNative();
        // Logged on every call, so each read of the setting is tracked.
        AnalyticsTracker.trackBoostNativeAd(large);
        return large;
    }

    private boolean hasAdCard() {
        // 4, 15 and 10 are the ad card types. Any new ad type must be added here, or a second ad
        // card could be inserted.
        return cardTypes.contains(4) || cardTypes.contains(15) || cardTypes.contains(10);
    }

    private void bindDapAdCard(DuNativeAdHolder holder) {
        // The ad can stop being loaded after its card was listed; the card is then left unbound.
        if (dapAd != null && dapAd.isAdLoaded()) {
            Context context = holder.itemView.getContext();
            // Image loading failures are ignored so the texts below are still set.
            try {
                Glide.with(context).load(dapAd.getIconUrl()).into(holder.icon);
                Glide.with(context).load(dapAd.getImageUrl()).into(holder.coverImage);
            } catch (Exception e) {
            }
            holder.title.setText(dapAd.getTitle());
            holder.detail.setText(dapAd.getShortDesc());
            holder.actionButton.setText(dapAd.getCallToAction());
            // The whole card, not only the button, takes the ad's clicks.
            dapAd.registerViewForInteraction(holder.itemView);
        }
    }

    /**
     * Appnext reports its impression when the card is bound and its click when the card is tapped.
     */
    private void bindAppnextAdCard(DuNativeAdMediumHolder holder) {
        if (appnextAd != null) {
            Context context = holder.itemView.getContext();
            try {
                Glide.with(context).load(appnextAd.getImageURL()).into(holder.icon);
                Glide.with(context).load(appnextAd.getWideImageURL()).into(holder.coverImage);
            } catch (Exception e) {
            }
            holder.title.setText(appnextAd.getAdTitle());
            holder.detail.setText(appnextAd.getAdDescription());
            holder.actionButton.setText(appnextAd.getButtonText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAppnextAd(appnextAd);
                }
            });
            // This runs on every bind, so a card that is bound again reports again.
            showAppnextAd(appnextAd);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int cardType = getItemViewType(position);
        // Only the DAP and Appnext cards are bound here; every other type, the Facebook card
        // included, goes to the parent.
        if (cardType == 15) {
            bindDapAdCard((DuNativeAdHolder) holder);
        } else if (cardType == 10) {
            bindAppnextAdCard((DuNativeAdMediumHolder) holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
