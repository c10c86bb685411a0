/*
 * Builds the cards shown after a cooling run and binds each one by its view type. The constructor
 * decides which cards to list from app settings, remote config flags and installed packages, then
 * registers for EventBus. The ad card can also arrive later through the ad callback, which inserts
 * it at the top. A feature card's click either saves its setting and drops the card, or posts
 * SortState when a permission is missing. DisplaySettings events can remove the floating window
 * card, and PackageLabel events rebind the network card. release() must follow construction.
 */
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cards.CardFactory;
import fast.junk.cleaner.cards.holders.BannerAdHolder;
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
import fast.junk.cleaner.models.CoolerAdModel;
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
 * Adapter for the cooler result screen. Each entry in cardTypes is a card view type, and list
 * order is display order. A feature card removes itself once its feature is turned on. The
 * constructor registers this adapter with EventBus and starts the network speed monitor; release()
 * undoes the registration.
 * BoostResultAdapter and CleanAdapter are the same cards for their screens, with their own mode,
 * request code, labels and ads.
 */
public class CoolerResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Card view types in display order: 2 network, 4 native ad, 5 flashlight, 6 smart lock,
    // 8 banner, 9 auto boost, 12 storage, 14 floating window
    protected List<Integer> cardTypes;
    /**
     * Set either right away by the ad model or later by the load callback. The ad card (type 4) is
     * listed only when this is non-null and isAdLoaded() passes.
     */
    private NativeAd nativeAd;
    /**
     * The banner view that binding type 8 detaches from any old parent and places into the banner
     * card.
     */
    private ViewGroup adContainer;
    private boolean visible = true;

    /**
     * Set by the first granted overlay change after a request, so SortState(mode, true) is posted
     * at most once per request; each new request resets it to false.
     */
    private boolean overlayRequested = false;

    /** The watcher of the latest overlay request and its manager; the next request or release() stops it. */
    private AppOpsManager overlayOps;
    private AppOpsManager.OnOpChangedListener overlayWatcher;

    /** The hosting screen's number in permission events, the request code of its overlay permission and the analytics label. */
    private final int mode;
    private final int overlayRequestCode;
    private final String label;

    public CoolerResultAdapter(final Context context) {
        // The cooler screen passes mode 3, request code 99 and label "Cooler", so its analytics
        // strings read "Cooler_result", "CoolerResultFragment" and "Cooler Result Card".
        this(context, 3, 99, "Cooler");
    }

    /**
     * Mode, request code and label are assigned first so that overridable methods called below can
     * read them; subclass overrides of addAdCard() and getNativeAd() still run before the
     * subclass's own field initializers. The list follows the add order: ad (if ready), smart
     * lock, auto boost, floating window, flashlight, network, storage. For example, with no
     * feature enabled, both config flags on, the other app absent and no ad yet, the list is [6,
     * 9, 14, 5, 2, 12].
     */
    protected CoolerResultAdapter(final Context context, int mode, int overlayRequestCode, String label) {
        this.mode = mode;
        this.overlayRequestCode = overlayRequestCode;
        this.label = label;
        context.getApplicationContext();
        cardTypes = new ArrayList<>();
        addAdCard();

        AppSettings appSettings = new AppSettings(context);
        // The smart lock card needs the remote flag on and the lock still off; once its button
        // saves the lock as enabled, this check keeps the card out of later lists.
        if (ConfContainerHolderSingleton.enableChargeLock() &&
                !appSettings.isScreenLockEnabled()) {
            cardTypes.add(6);
        }

        // Same rule without a config flag: the auto boost card shows only while the setting is
        // off.
        if (!appSettings.isAutoBoostEnabled()) {
            cardTypes.add(9);
        }

        // The floating window card needs both the remote flag and showFloating still false.
        if (ConfContainerHolderSingleton.enableFloatingWindow() &&
                !appSettings.isShowFloating()) {
            cardTypes.add(14);
        }

        // The flashlight card is listed only while that package is not installed.
        if (!PackageUtils.isPackageInstalled("com.velamobi.flashlight", context.getPackageManager())) {
            cardTypes.add(5);
        }

        // Types 2 and 12 are always listed and no handler here removes them, so getItemCount() is
        // never below 2.
        cardTypes.add(2);
        cardTypes.add(12);
        // After this, both onEvent methods receive events; EventBus keeps a reference to this
        // adapter until release() unregisters it.
        EventBus.getDefault().register(this);
        // Started here because bindNetworkCard() reads its speed texts on every bind.
        NetworkSpeedMonitor.getInstance().start();
    }

    /**
     * Runs first in the constructor, so the ad card leads the list.
     */
    protected void addAdCard() {
        nativeAd = getNativeAd(new FbNativeAdLoader.FbNativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd loadedAd) {
                // A late load is inserted at index 0 with notifyItemInserted(0), which shifts
                // every other card down by one. This is why the feature handlers look up their
                // card with indexOf() instead of keeping a bound position.
                nativeAd = loadedAd;
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    cardTypes.add(0, 4);
                    notifyItemInserted(0);
                }
            }

            @Override
            public void onAdFailed() {

            }
        });

        // When the returned ad is not ready yet, this adds nothing and the callback above does the
        // insertion later.
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            cardTypes.add(4);
        }
    }

    /**
     * Overridable source of the ad; the cooler screen asks CoolerAdModel's shared instance and
     * passes the callback on.
     */
    protected NativeAd getNativeAd(FbNativeAdLoader.FbNativeAdCallback callback) {
        return CoolerAdModel.getInstance().getNativeAd(callback);
    }

    /**
     * Opens the system overlay permission screen and watches the overlay app op. A grant posts
     * SortState(mode, true) once. Below API 23, where neither exists, only the analytics event is
     * logged. The context must be a FragmentActivity because of the cast below.
     */
    private void requestOverlayPermission(Context context) {
        // Logged on every request, including below API 23 where nothing else happens.
        AnalyticsTracker.trackFloatingAction(label + "_result", "XIAOMI_overlay_need_request");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reset for each request so that a grant during this request posts again, even if an
            // earlier request already posted.
            overlayRequested = false;
            final AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only one watcher stays registered: the previous one is stopped before the new one
            // replaces it in overlayWatcher.
            if (overlayWatcher != null) {
                overlayOps.stopWatchingMode(overlayWatcher);
            }
            overlayOps = appOpsManager;
            // Watches the overlay op for this app's package while the user is on the settings
            // screen opened below.
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, context.getApplicationContext().getPackageName(), overlayWatcher = new AppOpsManager.OnOpChangedListener() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void onOpChanged(String op, String packageName) {
                    // The listener unregisters itself on its first call, so only the first op
                    // change is checked; a change that is not a grant does not rearm it.
                    if (Build.VERSION.SDK_INT >= 19) appOpsManager.stopWatchingMode(this);
                    // Posts only when the mode for the app's uid and the package named by the
                    // callback is MODE_ALLOWED.
                    if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED) {
                        if (!overlayRequested) {
                            overlayRequested = true;
                            EventBus.getDefault().post(new SortState(mode, true));
                        }
                    }
                }
            });
            // The result returns to the host activity under overlayRequestCode. This adapter does not
            // read it.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            ((FragmentActivity) context).startActivityForResult(intent, overlayRequestCode);
        }
    }

    private void bindStorageCard(RecyclerView.ViewHolder holder) {
        // Free and total bytes are read from StorageInfo on every bind, so the bar and the text
        // show the values from the card's last bind.
        final Context context = holder.itemView.getContext();
        long availableBytes = StorageInfo.instance.getAvailableBytes();
        long totalBytes = StorageInfo.instance.getTotalBytes();

        ProgressCardHolder cardHolder = (ProgressCardHolder) holder;
        cardHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the junk clean screen tagged with entry point "<label> Result Card", then
                // finishes the host when it is an Activity, so back from the clean screen does not
                // return to this result.
                Context context = v.getContext();
                Intent intent = new Intent(context, JunkCleanActivity.class);
                intent.putExtra("entry_point", label + " Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        // The progress value comes from MemoryUtils.getUsedPercent() of the two byte counts, and
        // the state text from MemoryUtils.formatUsage() of the same counts.
        cardHolder.progressBar.setProgress(MemoryUtils.getUsedPercent(availableBytes, totalBytes));
        cardHolder.title.setText(context.getResources().getString(R.string.card_title_storage));
        cardHolder.state.setText(MemoryUtils.formatUsage(context, availableBytes, totalBytes));
        cardHolder.icon.setImageResource(R.mipmap.ic_storage_card);
        cardHolder.action.setText(R.string.card_action_storage);
        cardHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }

    /**
     * Binds only when the ad is present and isAdLoaded() passes. Otherwise the holder is left as it was.
     */
    private void bindAdCard(NativeAdHolder holder) {
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.icon);
            nativeAd.getAdCoverImage();

            Log.d("CoolerResultAdapter", "cta:" + nativeAd.getAdCallToAction());
            // Binding runs again on each rebind of the ad card, so the media view, texts and click
            // area are set anew each time.
            holder.mediaView.setNativeAd(nativeAd);

            AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), nativeAd, true);
            // A rebound holder still has the view of its last bind.
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(adChoicesView, 0);

            holder.title.setText(nativeAd.getAdTitle());
            holder.subTitle.setText(nativeAd.getAdSubtitle());
            holder.social.setText(nativeAd.getAdSocialContext());
            holder.detail.setText(nativeAd.getAdBody());
            holder.actionButton.setText(nativeAd.getAdCallToAction());

            // Reading the flag also sends an analytics event, so each bind of the ad card logs one
            // event.
            boolean largeItemTouch = largeInteractionForNative();
            // Register the whole card or only the action button as clickable area
            nativeAd.registerViewForInteraction(largeItemTouch ? holder.itemView : holder.actionButton);
        }

    }

    /** Whether the whole ad card takes clicks, tracked as it is read. */
    protected boolean largeInteractionForNative() {
        boolean largeItemTouch = ConfContainerHolderSingleton.largeInteractionForCoolerNative();
        AnalyticsTracker.trackCoolerNativeAd(largeItemTouch);
        return largeItemTouch;
    }

    private void bindFlashlightCard(SmartAppCardHolder holder) {
        // Tries the store app's market URI first and falls back to the store's web page; if
        // neither can be opened, the click does nothing.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                AnalyticsTracker.trackAppRecommend("music", label + " click");
                try {
                    android.net.Uri uri = android.net.Uri.parse("market://details?id=com.velamobi.flashlight&referrer=utm_source%3Dclean");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK
                    // with NEW_DOCUMENT opens it in its own task.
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
                Context context = v.getContext();
                AppSettings appSettings = new AppSettings(context);
                // The setting is saved before removal so that the constructor leaves this card out
                // next time; the removal below only changes the current list.
                appSettings.setScreenLockEnabled(true);

                AnalyticsTracker.trackEnableSmartLock(label + "ResultFragment");

                // Looks the card up by type because ad inserts and other removals shift positions
                // after bind. A result of -1, for example from a second tap during the removal
                // animation, is ignored.
                final int pos = cardTypes.indexOf(6);
                if (pos != -1) {
                    cardTypes.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });

        smartFeatureHolder.description.setText(R.string.smart_lock_description);
        smartFeatureHolder.icon.setImageResource(R.mipmap.ic_smart_lock_card);
        smartFeatureHolder.title.setText(R.string.card_title_smart_lock);
    }

    /**
     * Handles permissions first. On MIUI without overlay permission it requests that permission.
     * On Lollipop and later without usage stats permission it posts SortState(mode, false). Only with
     * both in place is the card removed and the setting saved.
     */
    private void bindFloatingWindowCard(RecyclerView.ViewHolder holder) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        smartFeatureHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFloatingAction(label + "_result", "click_enable");
                Context context = v.getContext();
                // The MIUI check comes first, so on MIUI without overlay permission the usage
                // check is not reached on that click.
                if (PermissionUtils.isMiui() && !PermissionUtils.canDrawOverlays(context)) {
                    requestOverlayPermission(context);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtils.hasUsageStatsPermission(context)) {
                        EventBus.getDefault().post(new SortState(mode, false));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            AnalyticsTracker.trackFloatingAction(label + "_result", "usage_enable");
                        } else {
                            AnalyticsTracker.trackFloatingAction(label + "_result", "enable");
                        }
                        // The card is removed only on this branch; after a permission request it
                        // stays until a matching DisplaySettings event or another click.
                        final int pos = cardTypes.indexOf(14);
                        if (pos != -1) {
                            cardTypes.remove(pos);
                            notifyItemRemoved(pos);
                        }
                        AppSettings appSettings = new AppSettings(context);
                        // Saving showFloating keeps the constructor from listing type 14 again.
                        appSettings.setShowFloating(true);
                    }
                }
            }
        });

        smartFeatureHolder.description.setText(R.string.floating_window_description);
        smartFeatureHolder.icon.setImageResource(R.mipmap.ic_floating);
        smartFeatureHolder.title.setText(R.string.setting_show_floating);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        // Same pattern as the smart lock card: save the setting, log, then remove type 9 by
        // lookup.
        smartFeatureHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                AppSettings appSettings = new AppSettings(context);
                appSettings.setAutoBoostEnabled(true);

                AnalyticsTracker.trackEnableAutoBoost(label + "ResultFragment");

                final int pos = cardTypes.indexOf(9);
                if (pos != -1) {
                    cardTypes.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });

        smartFeatureHolder.description.setText(R.string.auto_boost_description);
        smartFeatureHolder.icon.setImageResource(R.mipmap.ic_auto_boost_card);
        smartFeatureHolder.title.setText(R.string.card_title_auto_boost);
    }

    private void bindNetworkCard(RecyclerView.ViewHolder holder) {
        NetworkCardHolder cardHolder = (NetworkCardHolder) holder;
        // Speed texts are read from the monitor at bind time; a PackageLabel event rebinds this
        // card to refresh them.
        cardHolder.uploadSpeed.setText(NetworkSpeedMonitor.getInstance().getUploadSpeedText());
        cardHolder.downloadSpeed.setText(NetworkSpeedMonitor.getInstance().getDownloadSpeedText());

        cardHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackNetworkClick(label + " Result");
                Context context = v.getContext();
                // If the browser app is installed, its launch intent opens it; a package with no
                // launchable activity yields null, and the click does nothing.
                if (PackageUtils.isPackageInstalled("com.fastbrowser.app", context.getPackageManager())) {
                    Intent launchIntent =
                            context.getPackageManager().getLaunchIntentForPackage("com.fastbrowser.app");
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                } else {
                    // Otherwise, when the store app is present, opens the market URI and falls
                    // back to the store web page if no activity handles it; without the store app,
                    // it goes straight to the web page.
                    if (PackageUtils.isPackageInstalled("com.android.vending", context.getPackageManager())) {
                        android.net.Uri uri =
                                android.net.Uri.parse("market://details?id=com.fastbrowser.app&referrer=utm_source%3DSC");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.fastbrowser.app&referrer=utm_source%3DSC")));
                        }
                    } else {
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

    /**
     * Called by the result fragment when its view goes away: undoes the EventBus registration of
     * the constructor and stops the overlay watcher.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        // overlayOps is assigned just before overlayWatcher, so it is non-null whenever the
        // watcher is.
        if (overlayWatcher != null) {
            overlayOps.stopWatchingMode(overlayWatcher);
        }
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type doubles as the view type, so CardFactory gets the same number to choose
        // the holder class, and the casts in onBindViewHolder match it.
        return cardTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A type with no branch here is left as created.
        final int cardType = cardTypes.get(position);
        if (cardType == 4) {
            bindAdCard((NativeAdHolder) holder);

        } else if (cardType == 6) {
            bindSmartLockCard(holder);
        } else if (cardType == 9) {
            bindAutoBoostCard(holder);
        } else if (cardType == 14) {
            bindFloatingWindowCard(holder);
        } else if (cardType == 8) {
            BannerAdHolder bannerAdHolder = (BannerAdHolder) holder;
            // A View can have only one parent, so the banner is detached from the card it was last
            // placed in before being added here; otherwise addView would throw
            // IllegalStateException.
            if (adContainer != null && adContainer.getParent() != null) {
                ViewGroup parent = (ViewGroup) adContainer.getParent();
                if (parent != null) {
                    parent.removeView(adContainer);
                }
            }
            bannerAdHolder.bannerContainer.removeAllViews();
            bannerAdHolder.bannerContainer.addView(adContainer);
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
     * Only the screen's own event with the display allowed and usage granted removes the floating
     * window card. Other DisplaySettings events are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DisplaySettings event) {
        Logger.info("CoolerResultAdapter", "on event ---- enable floating " + event.displayAllowed + "   usage:" + event.usageGranted);
        // An event carrying a different screen number is ignored, so an adapter built with another
        // mode does not react to it.
        if (event.screen == mode) {
            if (event.displayAllowed && event.usageGranted) {
                final int pos = cardTypes.indexOf(14);
                if (pos != -1) {
                    cardTypes.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PackageLabel event) {
        Logger.info("CoolerResultAdapter", "NetworkSpeed :" + event.uploadSpeed);
        int networkPos = -1;
        // Finds the first network card; with none listed, the event is dropped.
        for (int i = 0; i < cardTypes.size(); i++) {
            if (cardTypes.get(i) == 2) {
                networkPos = i;
                break;
            }
        }

        if (networkPos == -1) return;
        // No payload-aware onBindViewHolder is overridden here, so RecyclerView's default passes
        // this to the full bind, which rereads the monitor's speed texts.
        notifyItemChanged(networkPos,event);

    }
}
