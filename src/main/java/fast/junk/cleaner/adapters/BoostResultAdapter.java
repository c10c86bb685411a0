package fast.junk.cleaner.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.appnext.appnextsdk.API.AppnextAd;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.ads.AppnextNativeAdLoader;
import fast.junk.cleaner.ads.DuNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cards.CardFactory;
import fast.junk.cleaner.cards.holders.DuNativeAdHolder;
import fast.junk.cleaner.cards.holders.DuNativeAdMediumHolder;
import fast.junk.cleaner.cards.holders.NativeAdHolder;
import fast.junk.cleaner.cards.holders.NetworkCardHolder;
import fast.junk.cleaner.cards.holders.ProgressCardHolder;
import fast.junk.cleaner.cards.holders.SmartAppCardHolder;
import fast.junk.cleaner.cards.holders.SmartFeatureHolder;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.log.PackageUtils;
import fast.junk.cleaner.log.PermissionUtils;
import fast.junk.cleaner.memory.DisplaySettings;
import fast.junk.cleaner.memory.PackageLabel;
import fast.junk.cleaner.memory.SortState;
import fast.junk.cleaner.models.BoostModel;
import fast.junk.cleaner.models.NetworkSpeedMonitor;
import fast.junk.cleaner.models.StorageInfo;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter for the boost result screen, the boost counterpart of CoolerResultAdapter. Each entry in
 * cardTypes is a card view type, and list order is display order. The ad card comes from
 * BoostModel: Facebook (4), then DAP (15) or Appnext (10) depending on BoostModel.isAdsEnabled().
 * The permission flow of the floating window card uses mode 1 and request code 104, which
 * BoostActivity handles. release() undoes the EventBus registration of the constructor.
 * CleanAdapter is the same list for the junk clean result, with its own mode, labels and ads.
 */
public class BoostResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Card view types in display order: 4/15/10 ad, 6 smart lock, 9 auto boost, 14 floating
    // window, 5 flashlight, 2 network, 12 storage
    private List<Integer> cardTypes;
    private NativeAd facebookAd;
    private com.duapps.ad.e dapAd;
    private AppnextAd appnextAd;

    /**
     * Keeps a single overlay request from posting the granted event more than once.
     */
    private boolean overlayRequested = false;

    /** SortState mode of the hosting screen, the request code of its overlay permission and the analytics label. */
    private final int mode;
    private final int overlayRequestCode;
    private final String label;

    public BoostResultAdapter(final Context context) {
        this(context, 1, 104, "Boost");
    }

    protected BoostResultAdapter(final Context context, int mode, int overlayRequestCode, String label) {
        this.mode = mode;
        this.overlayRequestCode = overlayRequestCode;
        this.label = label;
        cardTypes = new ArrayList<>();
        // As in CoolerResultAdapter, an ad that arrives late goes on top of the cards already
        // listed; only the first ad is shown.
        facebookAd = getFacebookAd(new FbNativeAdLoader.FbNativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (!hasAdCard() && nativeAd != null && nativeAd.isAdLoaded()) {
                    facebookAd = nativeAd;
                    cardTypes.add(0, 4);
                    notifyItemInserted(0);
                }
            }

            @Override
            public void onAdFailed() {

            }
        });
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            cardTypes.add(4);
        } else if (isAdsEnabled()) {
            dapAd = getDapAd(new DuNativeAdLoader.DuAdCallback() {
                @Override
                public void onAdReady(com.duapps.ad.e ad) {
                    if (!hasAdCard() && ad != null && ad.a()) {
                        dapAd = ad;
                        cardTypes.add(0, 15);
                        notifyItemInserted(0);
                    }
                }
            });
            if (dapAd != null && dapAd.a()) {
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

        AppSettings appSettings = new AppSettings(context);
        if (ConfContainerHolderSingleton.enableChargeLock() &&
                !appSettings.isScreenLockEnabled()) {
            cardTypes.add(6);
        }

        if (!appSettings.isAutoBoostEnabled()) {
            cardTypes.add(9);
        }

        if (ConfContainerHolderSingleton.enableFloatingWindow() &&
                !appSettings.isShowFloating()) {
            cardTypes.add(14);
        }

        if (!PackageUtils.isPackageInstalled("com.velamobi.flashlight", context.getPackageManager())) {
            cardTypes.add(5);
        }

        cardTypes.add(2);
        cardTypes.add(12);
        EventBus.getDefault().register(this);
        NetworkSpeedMonitor.getInstance().start();
    }

    protected NativeAd getFacebookAd(FbNativeAdLoader.FbNativeAdCallback callback) {
        return BoostModel.getInstance().getFacebookAd(callback);
    }

    protected boolean isAdsEnabled() {
        return BoostModel.getInstance().isAdsEnabled();
    }

    protected com.duapps.ad.e getDapAd(DuNativeAdLoader.DuAdCallback callback) {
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

    /** Whether the whole ad card takes clicks, tracked as it is read. */
    protected boolean largeInteractionForNative() {
        boolean large = ConfContainerHolderSingleton.largeInteractionForBoostNative();
        AnalyticsTracker.trackBoostNativeAd(large);
        return large;
    }

    private boolean hasAdCard() {
        return cardTypes.contains(4) || cardTypes.contains(15) || cardTypes.contains(10);
    }

    /**
     * Called by BoostResultFragment when its view goes away.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    private void removeCard(int cardType) {
        final int pos = cardTypes.indexOf(cardType);
        if (pos != -1) {
            cardTypes.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Opens the system overlay permission screen and watches the overlay app op. A grant posts
     * SortState(mode, true) once. The result returns to the hosting activity under overlayRequestCode.
     */
    private void requestOverlayPermission(Context context) {
        AnalyticsTracker.trackFloatingAction(label + "_result", "XIAOMI_overlay_need_request");
        if (Build.VERSION.SDK_INT >= 19) {
            overlayRequested = false;
            final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getApplicationContext().getPackageName(), new AppOpsManager.OnOpChangedListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onOpChanged(String op, String packageName) {
                    appOpsManager.stopWatchingMode(this);
                    if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED) {
                        if (!overlayRequested) {
                            overlayRequested = true;
                            EventBus.getDefault().post(new SortState(mode, true));
                        }
                    }
                }
            });
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            ((FragmentActivity) context).startActivityForResult(intent, overlayRequestCode);
        }
    }

    /**
     * Storage card: shows usage from available and total bytes, and opens the junk cleaner on tap.
     */
    private void bindStorageCard(RecyclerView.ViewHolder holder) {
        final Context context = holder.itemView.getContext();
        long availableBytes = StorageInfo.instance.getAvailableBytes();
        long totalBytes = StorageInfo.instance.getTotalBytes();

        ProgressCardHolder cardHolder = (ProgressCardHolder) holder;
        cardHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, JunkCleanActivity.class);
                intent.putExtra("entry_point", label + " Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        cardHolder.progressBar.setProgress(MemoryUtils.getUsedPercent(availableBytes, totalBytes));
        cardHolder.title.setText(context.getResources().getString(R.string.card_title_storage));
        cardHolder.state.setText(MemoryUtils.formatUsage(context, availableBytes, totalBytes));
        cardHolder.icon.setImageResource(R.mipmap.ic_storage_card);
        cardHolder.action.setText(R.string.card_action_storage);
        cardHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }

    private void bindFacebookAdCard(NativeAdHolder holder) {
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), holder.icon);
            holder.mediaView.setNativeAd(facebookAd);
            AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), facebookAd, true);
            holder.adChoicesContainer.addView(adChoicesView, 0);
            holder.title.setText(facebookAd.getAdTitle());
            holder.subTitle.setText(facebookAd.getAdSubtitle());
            holder.social.setText(facebookAd.getAdSocialContext());
            holder.detail.setText(facebookAd.getAdBody());
            holder.actionButton.setText(facebookAd.getAdCallToAction());
            // the remote config picks the whole card or only the action button as click area
            boolean largeItemTouch = largeInteractionForNative();
            facebookAd.registerViewForInteraction(largeItemTouch ? holder.itemView : holder.actionButton);
        }
    }

    private void bindDapAdCard(DuNativeAdHolder holder) {
        if (dapAd != null && dapAd.a()) {
            Context context = holder.itemView.getContext();
            try {
                Glide.with(context).load(dapAd.g()).into(holder.icon);
                Glide.with(context).load(dapAd.h()).into(holder.coverImage);
            } catch (Exception e) {
            }
            holder.title.setText(dapAd.e());
            holder.detail.setText(dapAd.f());
            holder.actionButton.setText(dapAd.i());
            dapAd.a(holder.itemView);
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
            showAppnextAd(appnextAd);
        }
    }

    /**
     * Opens the store listing through the market: scheme. If no app handles it, the web store page
     * is used instead.
     */
    private void bindFlashlightCard(SmartAppCardHolder holder) {
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                AnalyticsTracker.trackAppRecommend("music", label + " click");
                try {
                    android.net.Uri uri = android.net.Uri.parse("market://details?id=com.velamobi.flashlight&referrer=utm_source%3Dclean");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.velamobi.flashlight&referrer=utm_source%3Dclean"));
                        context.startActivity(intent);
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    private void bindSmartLockCard(RecyclerView.ViewHolder holder) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        smartFeatureHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppSettings(v.getContext()).setScreenLockEnabled(true);
                AnalyticsTracker.trackEnableSmartLock(label + "ResultFragment");
                removeCard(6);
            }
        });

        smartFeatureHolder.description.setText(R.string.smart_lock_description);
        smartFeatureHolder.icon.setImageResource(R.mipmap.ic_smart_lock_card);
        smartFeatureHolder.title.setText(R.string.card_title_smart_lock);
    }

    /**
     * Same permission steps as the cooler's card: overlay permission on MIUI, then usage access
     * through SortState(mode, false) to the hosting activity; with both, the setting is saved.
     */
    private void bindFloatingWindowCard(RecyclerView.ViewHolder holder) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        smartFeatureHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFloatingAction(label + "_result", "click_enable");
                Context context = v.getContext();
                if (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(context)) {
                    requestOverlayPermission(context);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtils.hasUsageStatsPermission(context)) {
                    EventBus.getDefault().post(new SortState(mode, false));
                } else {
                    AnalyticsTracker.trackFloatingAction(label + "_result", "usage_enable");
                    removeCard(14);
                    new AppSettings(context).setShowFloating(true);
                }
            }
        });

        smartFeatureHolder.description.setText(R.string.floating_window_description);
        smartFeatureHolder.icon.setImageResource(R.mipmap.ic_floating);
        smartFeatureHolder.title.setText(R.string.setting_show_floating);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        smartFeatureHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppSettings(v.getContext()).setAutoBoostEnabled(true);
                AnalyticsTracker.trackEnableAutoBoost(label + "ResultFragment");
                removeCard(9);
            }
        });

        smartFeatureHolder.description.setText(R.string.auto_boost_description);
        smartFeatureHolder.icon.setImageResource(R.mipmap.ic_auto_boost_card);
        smartFeatureHolder.title.setText(R.string.card_title_auto_boost);
    }

    /**
     * Network card: shows the upload and download speed texts. A tap opens the browser package
     * named below, or its store page.
     */
    private void bindNetworkCard(RecyclerView.ViewHolder holder) {
        NetworkCardHolder cardHolder = (NetworkCardHolder) holder;
        cardHolder.uploadSpeed.setText(NetworkSpeedMonitor.getInstance().getMobileSpeedText());
        cardHolder.downloadSpeed.setText(NetworkSpeedMonitor.getInstance().getWifiSpeedText());

        cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackNetworkClick(label + " Result");
                Context context = v.getContext();
                if (PackageUtils.isPackageInstalled("com.fastbrowser.app", context.getPackageManager())) {
                    Intent launchIntent =
                            context.getPackageManager().getLaunchIntentForPackage("com.fastbrowser.app");
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            android.net.Uri.parse("market://details?id=com.fastbrowser.app&referrer=utm_source%3DSC"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.fastbrowser.app&referrer=utm_source%3DSC")));
                    }
                }
            }
        });

        cardHolder.icon.setImageResource(R.mipmap.ic_network_card);
        cardHolder.action.setText(R.string.card_action_network);
        cardHolder.title.setText(holder.itemView.getContext().getResources().getString(R.string.card_title_network));
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cardTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int cardType = cardTypes.get(position);
        if (cardType == 4) {
            bindFacebookAdCard((NativeAdHolder) holder);
        } else if (cardType == 15) {
            bindDapAdCard((DuNativeAdHolder) holder);
        } else if (cardType == 10) {
            bindAppnextAdCard((DuNativeAdMediumHolder) holder);
        } else if (cardType == 6) {
            bindSmartLockCard(holder);
        } else if (cardType == 9) {
            bindAutoBoostCard(holder);
        } else if (cardType == 14) {
            bindFloatingWindowCard(holder);
        } else if (cardType == 2) {
            bindNetworkCard(holder);
        } else if (cardType == 12) {
            bindStorageCard(holder);
        } else if (cardType == 5) {
            bindFlashlightCard((SmartAppCardHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardFactory.createViewHolder(parent, viewType);
    }

    /**
     * The screen's mode with both visible and selected true means the floating window is on, so its card goes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplaySettings event) {
        Logger.info(getClass().getSimpleName(), "on event ---- enable floating " + event.visible + "   usage:" + event.selected);
        if (event.mode == mode && event.visible && event.selected) {
            removeCard(14);
        }
    }

    /**
     * A network speed update refreshes only the network card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PackageLabel event) {
        int networkPos = cardTypes.indexOf(2);
        if (networkPos != -1) {
            notifyItemChanged(networkPos, event);
        }
    }
}
