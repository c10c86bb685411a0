package fast.junk.cleaner.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lzx.lock.statistics.StatisticManager;

import java.util.Map;

@SuppressWarnings("ALL")
public class AnalyticsTracker {
  private static Tracker tracker;
  private static GoogleAnalytics googleAnalytics;

  public static void init(Context context) {
    googleAnalytics = GoogleAnalytics.getInstance(context);
    tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
    tracker.a(true);
    tracker.c(true);
    tracker.b(true);
    // "&cd1" is custom dimension 1 in the Measurement Protocol. Because it is set on the tracker,
    // every later hit sent through this tracker carries it.
    tracker.set("&cd1", "11011_1001_00");
    // This passes the same instance after it is configured, so anything sent through it carries
    // the settings above.
    StatisticManager.setTracker(tracker);
  }

  public static void trackNetworkClick(String label) {
    // Each call builds a new event map and sends it at once. Nothing is batched or kept in this
    // class.
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("network_clicked")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextRequest(String label) {
    // All Appnext events share the "appnext" first string and differ only in the second, so
    // request, loaded, impression, click and error can be grouped together.
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("appnext")
        .b("appnext_request")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextLoaded(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("appnext")
        .b("appnext_loaded")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextImpression(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("appnext")
        .b("appnext_impression")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextClick(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("appnext")
        .b("appnext_click")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAppnextError(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("appnext")
        .b("appnext_error")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackUninstall(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("uninstall")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪悬浮按钮相关事件
   */
  public static void trackFloatingAction(String event, String label) {
    // The local is named eve because event is already the parameter. Caller strings are passed
    // through unchanged, so callers must keep event and label names consistent.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("floating_action")
        .b(event)
        .c(label)
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪clean native广告加载结果
   */
  public static void trackCleanNativeAd(boolean success) {
    // String.valueOf turns the result into "true" or "false". The ad load methods all share
    // "fb_action" and differ by the second string.
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("fb_action")
        .b("cleanNative")
        .c(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackEnterBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("enter_boost")
        .c(label)
        .build();
    tracker.send(event);
  }

  /***
   * 跟踪notification事件
   */
  public static void trackNotificationEvent(String event, String label) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("notification")
        .b(event)
        .c(label)
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪boost native广告加载事件
   */
  public static void trackBoostNativeAd(boolean success) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("fb_action")
        .b("boostNative")
        .c(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackFastBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("fast_boost")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪app recommend
   */
  public static void trackAppRecommend(String event, String label) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("app_recommend")
        .b(event)
        .c(label)
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪fast boost native广告加载
   */
  public static void trackFastBoostNativeAd(boolean success) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("fb_action")
        .b("fastBoostNative")
        .c(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackCoolerNativeAd(boolean large) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("fb_action")
        .b("coolerNative")
        .c(String.valueOf(large))
        .build();
    tracker.send(eve);
  }

  /**
   * 跟踪lock native广告加载事件
   */
  public static void trackLockNativeAd(boolean success) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("fb_action")
        .b("lockNative")
        .c(String.valueOf(success))
        .build();
    tracker.send(eve);
  }

  public static void trackEnterJunkClean(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("enter_junkClean")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackConfig(String event, String label) {
    Map<String, String> eve = new HitBuilders.EventBuilder()
        .a("config")
        .b(event)
        .c(label)
        .build();
    tracker.send(eve);
  }

  public static void trackEnterCooler(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("enter_cooler")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪用户打开setting界面
   */
  public static void trackSettingOpen(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("setting")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪用户是否开启屏幕锁
   */
  public static void trackEnableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("enable_smart_lock")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackIgnoreEnableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("ignore_enable_smart_lock")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪用户是否开启自动加速
   */
  public static void trackEnableAutoBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("enable_auto_boost")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackDisableAutoBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("disable_auto_boost")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackDisableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("disable_smart_lock")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackIgnoreDisableSmartLock(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("ignore_disable_smart_lock")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪boost按钮的点击
   */
  public static void trackClickBoost(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("click_boost")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackBoostScanTime(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("boost_scan_time")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackBoostTime(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("boost_time")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackEnableNotificationToggle(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("enable_notification_toggle")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackDisableNotificationToggle(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("disable_notification_toggle")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackRateUs(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("rate_us")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * 跟踪各种native广告 no fill
   */
  public static void trackNoFill(String label) {
    // This goes under "fb_action" like the ad load results, so no-fill counts sit beside them. The
    // label tells which ad it was.
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("fb_action")
        .b("no_fill")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAutoBoostMaxCount(String label) {
    // "getAutoBoostMaxCount" is a literal event string, not a call. Renaming a method leaves it
    // unchanged, and editing it splits the reports into old and new names.
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("getAutoBoostMaxCount")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackAutoBoostInterval(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("getAutoBoostInterval")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * The first string "autoBoostNew" differs from the "user_action" used by the other auto-boost
   * events, so these are grouped apart from them.
   */
  public static void trackAutoBoostEvent(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("autoBoostNew")
        .b("event")
        .c(label)
        .build();
    tracker.send(event);
  }
  public static void trackTagManagerRefresh(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("tag_manager")
        .b("refresh")
        .c(label)
        .build();
    tracker.send(event);
  }

  public static void trackTagManagerReachable(String label) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("tag_manager")
        .b("testReachable")
        .c(label)
        .build();
    tracker.send(event);
  }

  /**
   * trackNotificationEvent uses "notification" as its first string. This sends "user_action" first
   * and "notification" second, so taps stay apart from those events.
   */
  public static void trackNotificationTap(String notificationType) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("notification")
        .c(notificationType)
        .build();
    tracker.send(event);
  }

  public static void trackGuideDialogShown(String type) {
    Map<String, String> event = new HitBuilders.EventBuilder()
        .a("user_action")
        .b("guide_dialog_shown")
        .c(type)
        .build();
    tracker.send(event);
  }
}
