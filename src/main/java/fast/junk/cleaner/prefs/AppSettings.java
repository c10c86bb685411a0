/*
 * Stores app settings, feature flags and the time of the last event of each kind in the private
 * SharedPreferences file named settings, one key per value. Setters write through edit and apply,
 * so later reads see the change at once while the disk write happens in the background. Timestamp
 * getters return 0 when nothing has been recorded, and the record methods store
 * System.currentTimeMillis. The day checks compare a stored date string with today's date
 * formatted by DateFormat.getDateInstance, so they match only on the same calendar day in the
 * current default locale.
 */
package fast.junk.cleaner.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import fast.junk.cleaner.analytics.AnalyticsTracker;

import java.text.DateFormat;
import java.util.Date;

public class AppSettings {
  /**
   * Each accessor reads or writes this one preferences file. Instances built from the same context
   * share the data underneath.
   */
  private SharedPreferences prefs;

  public AppSettings(Context context) {
    prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public void setCreatedShortcut(boolean createdShortcut) {
    prefs.edit().putBoolean("created_shortcut", createdShortcut).apply();
  }

  public boolean isShortcutCreated() {
    return prefs.getBoolean("created_shortcut", false);
  }

  public void setCreatedLauncherShortcut(boolean createdLauncherShortcut) {
    prefs.edit().putBoolean("created_launcher_shortcut", createdLauncherShortcut).apply();
  }

  public boolean isLauncherShortcutCreated() {
    return prefs.getBoolean("created_launcher_shortcut", false);
  }

  /**
   * A value of 0 means no interstitial time has been saved. The method stores whatever time the
   * caller passes, not the current time.
   */
  public void setLastAdxInterTime(long milliSeconds) {
    prefs.edit().putLong("last_adx_inter_time", milliSeconds).apply();
  }

  public long getLastAdxInterTime() {
    return prefs.getLong("last_adx_inter_time", 0);
  }

  public void setAdxInterCount(int count) {
    prefs.edit().putInt("adx_inter_count_in_24_hours", count).apply();
  }

  public int getAdxInterCount() {
    return prefs.getInt("adx_inter_count_in_24_hours", 0);
  }

  /**
   * 是否点击了policy按钮
   */
  public void setPolicyButtonClicked(boolean flag) {
    prefs.edit().putBoolean("policy_button_clicked", flag).apply();
  }

  public boolean isPolicyButtonClicked() {
    return prefs.getBoolean("policy_button_clicked", false);
  }

  public long getLastNotificationActiveTime() {
    return prefs.getLong("last_notification_active_time", 0);
  }

  public void recordNotificationActiveTime() {
    prefs.edit().putLong("last_notification_active_time", System.currentTimeMillis()).apply();
  }

  public long getLastJunkCleanTime() {
    return prefs.getLong("last_junk_clean_time", 0);
  }

  public void recordJunkCleanTime() {
    prefs.edit().putLong("last_junk_clean_time", System.currentTimeMillis()).apply();
  }

  public long getLastAutoBoostTime() {
    return prefs.getLong("last_auto_boost_time", 0);
  }

  /**
   * Unlike recordAutoBoostTime, this stores the caller's value, so passing 0 makes
   * getLastAutoBoostTime return the same result as never.
   */
  public void setLastAutoBoostTime(long time) {
    prefs.edit().putLong("last_auto_boost_time", time).apply();
  }

  public void recordAutoBoostTime() {
    prefs.edit().putLong("last_auto_boost_time", System.currentTimeMillis()).apply();
  }

  public boolean isAutoBoostTrigger() {
    return prefs.getBoolean("auto_boost_trigger", false);
  }

  public void setAutoBoostTrigger(boolean flag) {
    prefs.edit().putBoolean("auto_boost_trigger", flag).apply();
  }

  public int getCurrentFastBoostCount() {
    return prefs.getInt("current_fast_boost_count", 0);
  }

  public void setCurrentFastBoostCount(int count) {
    prefs.edit().putInt("current_fast_boost_count", count).apply();
  }

  /**
   * @return 是否今天已经显示过junk clean notification了
   */
  public boolean isJunkCleanNotificationShownToday() {
    // An absent key reads as an empty string, which the first test rejects. Otherwise the result
    // is true only when the stored text equals today's formatted date.
    return !TextUtils.equals(prefs.getString("junk_clean_notification_last_show_day", ""), "")
        && TextUtils.equals(prefs.getString("junk_clean_notification_last_show_day", ""), DateFormat.getDateInstance().format(new Date()));
  }

  public long getLastHighMemActiveTime() {
    return prefs.getLong("last_high_mem_active_time", 0);
  }

  public void recordHighMemActiveTime() {
    prefs.edit().putLong("last_high_mem_active_time", System.currentTimeMillis()).apply();
  }

  /**
   * Writing 0 makes getLastBoostTime return the same value as when no boost was ever recorded.
   */
  public void clearBoostTime() {
    prefs.edit().putLong("last_boost_time", 0).apply();
  }

  public long getLastBoostTime() {
    return prefs.getLong("last_boost_time", 0);
  }

  public void recordBoostTime() {
    prefs.edit().putLong("last_boost_time", System.currentTimeMillis()).apply();
  }

  public String getTempUnit() {
    return prefs.getString("temp_unit", "℃");
  }

  /**
   * 记录下屏幕锁dialog显示的日期
   */
  public void recordScreenLockDialogShown() {
    // The date is stored as formatted text, not a timestamp, so isScreenLockDialogShownToday can
    // test for the same day by comparing strings.
    prefs.edit().putString("screen_lock_dialog_last_show_day", DateFormat.getDateInstance().format(new Date())).apply();
  }

  public boolean isScreenLockDialogShownToday() {
    Log.d("isTodayShown", prefs.getString("screen_lock_dialog_last_show_day", ""));
    // An absent or empty value means no showing was recorded, so the answer is false.
    if (TextUtils.equals(prefs.getString("screen_lock_dialog_last_show_day", ""), ""))
      return false;
    if (TextUtils.equals(prefs.getString("screen_lock_dialog_last_show_day", ""), DateFormat.getDateInstance().format(new Date())))
      return true;
    else return false;
  }

  /**
   * 记录最近的活跃时间
   */
  public void recordActiveTime() {
    prefs.edit().putLong("last_active_time", System.currentTimeMillis()).apply();
  }

  /**
   * Called whenever an activity is created: the user is active now.
   */
  public void onActivityCreated() {
    // Delegating here makes activity creation and direct calls update the same last_active_time
    // key.
    recordActiveTime();
  }

  public void setCpuTempPath(String path) {
    prefs.edit().putString("cpu_temp_path", path).apply();
  }

  public String getCpuTempPath() {
    // When no path has been saved, this returns null rather than an empty string.
    return prefs.getString("cpu_temp_path", null);
  }

  public long getLastHighTempActiveTime() {
    return prefs.getLong("last_high_temp_active_time", 0);
  }

  public long getLastCoolerTime() {
    return prefs.getLong("last_cooler_time", 0);
  }

  public void recordCoolerTime() {
    prefs.edit().putLong("last_cooler_time", System.currentTimeMillis()).apply();
  }


  /**
   * 开启屏幕锁
   */
  public boolean isScreenLockEnabled() {
    return prefs.getBoolean("enable_screen_lock", false);
  }

  public void setScreenLockEnabled(boolean enable) {
    prefs.edit().putBoolean("enable_screen_lock", enable).apply();
  }

  /**
   * 开启自动加速
   */
  public boolean isAutoBoostEnabled() {
    return prefs.getBoolean("enable_auto_boost", false);
  }

  public void setAutoBoostEnabled(boolean enable) {
    prefs.edit().putBoolean("enable_auto_boost", enable).apply();
  }

  /**
   * 开启notification
   */
  public boolean isNotificationEnabled() {
    // This defaults to true when the key is absent, which matches the value initFirstLaunch
    // writes.
    return prefs.getBoolean("enable_notification", true);
  }

  /**
   * 是否显示小窗口
   */
  public boolean isShowFloating() {
    return prefs.getBoolean("setting_show_floating", false);
  }

  public void setShowFloating(boolean enable) {
    prefs.edit().putBoolean("setting_show_floating", enable).apply();
  }

  /**
   * 小窗口显示的位置
   */
  public int[] getFloatingPosition() {
    // -1 on either axis means no position has been saved yet.
    int x = -1, y = -1;
    // Each axis falls back to -1 on its own, so a position saved only in part can return one real
    // coordinate and one -1.
    x = prefs.getInt("setting_floating_position_x", -1);
    y = prefs.getInt("setting_floating_position_y", -1);
    return new int[]{x, y};
  }

  public void setFloatingPosition(int x, int y) {
    // The two coordinates go through two separate edits, so the x and y writes are not applied as
    // a single change.
    prefs.edit().putInt("setting_floating_position_x", x).apply();
    prefs.edit().putInt("setting_floating_position_y", y).apply();
  }

  public boolean isBoostChargeEnabled() {
    return prefs.getBoolean("enable_boost_charge", true);
  }

  /**
   * 刚安装app的初始化工作
   */
  public void initFirstLaunch() {
    // first_launch reads as 0 only until this block has stored a time, so the defaults and the
    // analytics event happen once for the stored data.
    if (getFirstLaunch() == 0) {
      // This reports the floating window's default state as false. AnalyticsTracker.init must
      // already have run, or the call throws.
      AnalyticsTracker.trackFloatingAction("default", "false");
      // All defaults go into one edit and are applied together. last_day_spot starts at the same
      // moment as first_launch.
      prefs.edit().putLong("first_launch", System.currentTimeMillis())
          .putLong("last_day_spot", System.currentTimeMillis())
          .putBoolean("enable_notification", true)
          .putBoolean("enable_auto_boost", false)
          .putBoolean("enable_screen_lock", false)
          .putBoolean("enable_boost_charge", true)
          .putBoolean("setting_show_floating", false)
          .apply();
    }
  }

  public long getFirstLaunch() {
    return prefs.getLong("first_launch", 0);
  }

  public void recordDaySpot() {
    prefs.edit().putLong("last_day_spot", System.currentTimeMillis()).apply();
  }

  public long getLastDaySpot() {
    return prefs.getLong("last_day_spot", 0);
  }
}
