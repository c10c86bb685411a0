/*
 * Sends app usage and ad events to Google Analytics through one shared Tracker held in static
 * fields. init must run first. It creates the tracker, sets its options and a custom dimension
 * that the library adds to every later hit, and passes the same tracker to StatisticManager so
 * that module reports through it too. Each track method then builds one event hit from a fixed
 * category, a fixed or caller-given action and the caller's label, and sends it at once. Calling
 * any track method before init dereferences a null tracker and throws NullPointerException.
 */
package fast.junk.cleaner.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lzx.lock.statistics.StatisticManager;

import java.util.Map;

@SuppressWarnings("ALL")
public class AnalyticsTracker {
  /**
   * Every track method and StatisticManager use this tracker once init has run; it stays null
   * until then.
   */
  private static Tracker tracker;
  /**
   * Holds the GoogleAnalytics singleton obtained in init; no other method in this class reads it.
   */
  private static GoogleAnalytics googleAnalytics;

  /**
   * Calling init again replaces the tracker with a new one and passes that one to
   * StatisticManager, so later hits go through the newest instance.
   */
  public static void init(Context context) {
    googleAnalytics = GoogleAnalytics.getInstance(context);
    // The property ID is passed as a literal, and every hit from this tracker is reported under
    // it.
    tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
    // With these options on, uncaught exceptions are sent as exception hits, a screen view is sent
    // automatically as each activity starts, and the advertising ID is added to hits.
    tracker.enableExceptionReporting(true);
    tracker.enableAutoActivityTracking(true);
    tracker.enableAdvertisingIdCollection(true);
    // A value set on the tracker is added to every hit sent after this call, so custom dimension 1
    // carries this fixed value on each event below.
    tracker.set("&cd1", "11011_1001_00");
    // StatisticManager receives this same object, so the options and dimension set above also
    // apply to the hits it sends.
    StatisticManager.setTracker(tracker);
  }

  /**
   * Every method below follows this pattern: EventBuilder turns category, action and label into
   * the parameter map that send posts. With label "wifi", for example, this method sends category
   * user_action, action network_clicked, label wifi.
   */
  public static void trackNetworkClick(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("network_clicked")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * The five appnext methods share category appnext and differ only in action: request, loaded,
   * impression, click or error. The counts for one label can therefore be read side by side.
   */
  public static void trackAppnextRequest(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("appnext")
        .setAction("appnext_request")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextLoaded(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("appnext")
        .setAction("appnext_loaded")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextImpression(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("appnext")
        .setAction("appnext_impression")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextClick(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("appnext")
        .setAction("appnext_click")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextError(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("appnext")
        .setAction("appnext_error")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackUninstall(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("uninstall")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪悬浮按钮相关事件
   */
  public static void trackFloatingAction(String event, String label) {
    // The caller picks the action, so any event name can be reported under floating_action without
    // adding a new method.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("floating_action")
        .setAction(event)
        .setLabel(label)
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪clean native广告加载结果
   */
  public static void trackCleanNativeAd(boolean success) {
    // String.valueOf turns the boolean label into the text true or false. Category fb_action
    // groups this result with the other native ad methods and trackNoFill.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("fb_action")
        .setAction("cleanNative")
        .setLabel(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackEnterBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("enter_boost")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /***
   * 跟踪notification事件
   */
  public static void trackNotificationEvent(String event, String label) {
    // Like trackFloatingAction, both action and label come from the caller, here under category
    // notification.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("notification")
        .setAction(event)
        .setLabel(label)
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪boost native广告加载事件
   */
  public static void trackBoostNativeAd(boolean success) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("fb_action")
        .setAction("boostNative")
        .setLabel(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackFastBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("fast_boost")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪app recommend
   */
  public static void trackAppRecommend(String event, String label) {
    // The caller gives both action and label, all under category app_recommend.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("app_recommend")
        .setAction(event)
        .setLabel(label)
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪fast boost native广告加载
   */
  public static void trackFastBoostNativeAd(boolean success) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("fb_action")
        .setAction("fastBoostNative")
        .setLabel(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackCoolerNativeAd(boolean large) {
    // Here the label records the large argument as true or false rather than a load result.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("fb_action")
        .setAction("coolerNative")
        .setLabel(String.valueOf(large))
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪lock native广告加载事件
   */
  public static void trackLockNativeAd(boolean success) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("fb_action")
        .setAction("lockNative")
        .setLabel(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackEnterJunkClean(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("enter_junkClean")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * Config events take both action and label from the caller under category config.
   */
  public static void trackConfig(String event, String label) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .setCategory("config")
        .setAction(event)
        .setLabel(label)
        .build();
    tracker.send(eve);
  }

  public static void trackEnterCooler(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("enter_cooler")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪用户打开setting界面
   */
  public static void trackSettingOpen(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("setting")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪用户是否开启屏幕锁
   */
  public static void trackEnableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("enable_smart_lock")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackIgnoreEnableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("ignore_enable_smart_lock")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪用户是否开启自动加速
   */
  public static void trackEnableAutoBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("enable_auto_boost")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackDisableAutoBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("disable_auto_boost")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackDisableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("disable_smart_lock")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackIgnoreDisableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("ignore_disable_smart_lock")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪boost按钮的点击
   */
  public static void trackClickBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("click_boost")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * The label is sent exactly as given, so a duration must be turned into text before the call;
   * passing String.valueOf(1500) sends the label 1500.
   */
  public static void trackBoostScanTime(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("boost_scan_time")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackBoostTime(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("boost_time")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackEnableNotificationToggle(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("enable_notification_toggle")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackDisableNotificationToggle(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("disable_notification_toggle")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackRateUs(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("rate_us")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪各种native广告 no fill
   */
  public static void trackNoFill(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("fb_action")
        .setAction("no_fill")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * The action here is the literal getAutoBoostMaxCount, written in camel case unlike most
   * user_action actions; the next method uses getAutoBoostInterval the same way.
   */
  public static void trackAutoBoostMaxCount(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("getAutoBoostMaxCount")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackAutoBoostInterval(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("getAutoBoostInterval")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * This is the only event in category autoBoostNew, and its action is always the literal event,
   * so only the label tells these hits apart.
   */
  public static void trackAutoBoostEvent(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("autoBoostNew")
        .setAction("event")
        .setLabel(label)
        .build();
    tracker.send(event);
  }
  /**
   * The two tag_manager methods share a category and differ in action: refresh here and
   * testReachable below.
   */
  public static void trackTagManagerRefresh(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("tag_manager")
        .setAction("refresh")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  public static void trackTagManagerReachable(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("tag_manager")
        .setAction("testReachable")
        .setLabel(label)
        .build();
    tracker.send(event);
  }

  /**
   * This sends action notification under user_action. It is separate from trackNotificationEvent,
   * which uses category notification and an action chosen by the caller.
   */
  public static void trackNotificationTap(String notificationType) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("notification")
        .setLabel(notificationType)
        .build();
    tracker.send(event);
  }

  public static void trackGuideDialogShown(String type) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .setCategory("user_action")
        .setAction("guide_dialog_shown")
        .setLabel(type)
        .build();
    tracker.send(event);
  }
}
