/*
 * Runs as a long-lived started service that watches device state and turns it into notifications
 * and a floating window. onCreate registers broadcast receivers and starts the CPU-temperature,
 * memory-usage and memory-scanner monitors. It also begins a one-second main-thread poll that
 * shows the floating window while a launcher is in front and hides it elsewhere. The monitors and
 * receivers report back as EventBus events, which refresh an ongoing foreground notification with
 * battery level and temperature or, once usage and time thresholds are met, post a one-off memory
 * alert. Other components reach the service through startService intents, and onStartCommand
 * dispatches their actions to the same notification builders, while onDestroy undoes the
 * registrations and ends the poll.
 */
package fast.junk.cleaner.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.RemoteViews;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.c.ConfigManager;
import fast.junk.cleaner.c.JunkCleanConfig;
import fast.junk.cleaner.log.FloatingWindowHelper;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.log.MemoryUtils;
import fast.junk.cleaner.log.TemperatureUtil;
import fast.junk.cleaner.memory.BatteryLowEvent;
import fast.junk.cleaner.memory.BatteryOkayEvent;
import fast.junk.cleaner.memory.BatteryStatusEvent;
import fast.junk.cleaner.memory.MemoryInfoHolder;
import fast.junk.cleaner.memory.NotificationToggleEvent;
import fast.junk.cleaner.memory.PercentHolder;
import fast.junk.cleaner.memory.SelectedFlag;
import fast.junk.cleaner.memory.TempUnitChangedEvent;
import fast.junk.cleaner.models.BatteryStatusMonitor;
import fast.junk.cleaner.models.CpuTemperatureMonitor;
import fast.junk.cleaner.models.MemoryUsageMonitor;
import fast.junk.cleaner.models.memory.MemoryScanner;
import fast.junk.cleaner.prefs.AppSettings;
import fast.junk.cleaner.receivers.BatteryStatusReceiver;
import fast.junk.cleaner.receivers.ScreenStatusReceiver;
import fast.junk.cleaner.receivers.UserPresentReceiver;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cannot be bound; it acts only on startService calls, broadcasts, EventBus events and its own
 * poll messages. The handler, the receivers and every subscriber here run on the main thread.
 */
public class MonitorService extends Service {
    private static final String ACTION_CONNECTION_CHANGED = "MonitorService:action_connection_changed";
    private static final String EXTRA_CONNECTED = "extra_connected";
    private static final String TAG = "MonitorService";
    /**
     * Id of the ongoing notification posted through startForeground. The one-off alerts all use id
     * 0, so each alert replaces the previous one while this one stays separate.
     */
    private static final int NOTIFICATION_ID = 4130;
    private static final String ACTION_PHONE_BOOST_NOTIFY = "action_phone_boost_notify";
    private static final String ACTION_CPU_COOLER_NOTIFY = "action_cpu_cooler_notify";
    private static final String ACTION_JUNK_CLEAN_NOTIFY = "action_junk_clean_notify";
    /**
     * Message code that pollHandler treats as a poll request; pollForegroundApp both handles it
     * and schedules the next one.
     */
    private static final int MSG_POLL = 1;

    /**
     * Delay between polls. It is static and not final, so every instance shares it.
     */
    private static long checkIntervalMs = 1000L;
    /**
     * Built on first need by updatePersistentNotification and reused afterwards; null means it has
     * not been built yet.
     */
    private Notification persistentNotification;
    private NotificationManager notificationManager;
    /**
     * Views of the ongoing notification. Each update writes new battery and temperature values
     * into this object before the notification is reposted.
     */
    private RemoteViews notificationViews;
    private BatteryStatusReceiver batteryReceiver;
    private ScreenStatusReceiver screenReceiver;
    private UserPresentReceiver userPresentReceiver;
    private BroadcastReceiver screenEventReceiver;
    private NotificationCompat.Builder notificationBuilder;
    private ActivityManager activityManager;
    private FloatingWindowHelper floatingWindow;
    private AppSettings appPrefs;

    /**
     * Bound to the main looper, so pollForegroundApp and the floating window calls it makes run on
     * the UI thread. Other message codes go only to the base handler.
     */
    private Handler pollHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_POLL) {
                pollForegroundApp();
            }
        }
    };

    public MonitorService() {
    }

    /**
     * Returns the before-text, then memPercentText colored red over its whole length, then the
     * after-text; for memPercent 85 the red middle is " 85% ". Both the memory alert and the junk
     * alert use it, so the red part is whatever value the caller formats.
     */
    private SpannableStringBuilder buildMemMessage(int messageResIdBefore, String memPercentText, int messageResIdAfter) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(messageResIdBefore));

        SpannableString spannableString = new SpannableString(memPercentText);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.color_red));
        spannableString.setSpan(foregroundColorSpan, 0, memPercentText.length(), 0);
        builder.append(spannableString);

        builder.append(getString(messageResIdAfter));

        return builder;
    }

    /**
     * Posts a one-off alert showing current RAM usage that opens BoostActivity. The PendingIntent
     * uses request code 0 and FLAG_UPDATE_CURRENT, and extras do not count when PendingIntents are
     * matched. So every BoostActivity intent built here shares one PendingIntent, and the latest
     * entry_point extra replaces the earlier one.
     */
    private void showBoostNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.info(TAG, "updateBoostNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_boost_layout);

        remoteViews.setTextViewText(R.id.message, buildBoostMessage());

        Intent intent = new Intent(this, BoostActivity.class);
        intent.putExtra("entry_point", "BoostNotification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The small icon depends on the platform level. The timestamp is Long.MAX_VALUE above Ice
        // Cream Sandwich and the current time otherwise; every builder in this class repeats this
        // pattern.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?
                        R.mipmap.notification_boost_small_icon:R.mipmap.ic_notification_boost)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())

                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Id 0 is shared by all one-off alerts, so this replaces any boost, cooler, memory or junk
        // alert still showing.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Same flow as the boost alert, but with the CPU temperature text and CoolerActivity as the
     * target. Its PendingIntent is also shared with the cooler button of the ongoing notification,
     * for the same matching reason.
     */
    private void showCoolerNotification(float temperature) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.info(TAG, "updateCoolerNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_cooler_layout);

        remoteViews.setTextViewText(R.id.message, buildCoolerMessage(temperature));

        Intent intent = new Intent(this, CoolerActivity.class);
        intent.putExtra("entry_point", "CpuCoolerNotification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_notification_cooler)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())

                .setPriority(NotificationCompat.PRIORITY_MAX);
        notificationManager.notify(0, builder.build());
    }

    /**
     * Called only from the memory event handler once its thresholds pass. memPercent is shown in
     * red between the two message strings.
     */
    private void showMemNotification(int memPercent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.info(TAG, "updateMemNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_boost_layout);

        remoteViews.setTextViewText(R.id.message, buildMemMessage(R.string.mem_over_msg_before, " " + memPercent + "% ", R.string.mem_over_msg_after));

        Intent intent = new Intent(this, BoostActivity.class);
        intent.putExtra("entry_point", "updateMemNotification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?
                        R.mipmap.notification_boost_small_icon:R.mipmap.ic_notification_boost)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())

                .setPriority(NotificationCompat.PRIORITY_MAX);
        notificationManager.notify(0, builder.build());
    }

    /**
     * days is formatted with no space before "days", so for 3 the red middle reads " 3days ". It
     * opens JunkCleanActivity and shares that PendingIntent with the junk-clean button of the
     * ongoing notification.
     */
    private void showJunkNotification(long days) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        Logger.info(TAG, "updateJunkNotification ...");
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_junk_clean_layout);

        remoteViews.setTextViewText(R.id.message, buildMemMessage(R.string.junk_clean_notify_msg_before, " " + days + "days ", R.string.junk_clean_notify_msg_after));

        Intent intent = new Intent(this, JunkCleanActivity.class);
        intent.putExtra("entry_point", "updateJunkNotification");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?
                        R.mipmap.notification_junk_small_icon:R.mipmap.ic_notification_junk_clean)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setWhen(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Long.MAX_VALUE : System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);
        notificationManager.notify(0, builder.build());
    }

    /**
     * Starting a service that is already running only calls onStartCommand again. With no action,
     * that call does nothing beyond logging.
     */
    public static void startMonitor(Context context) {
        Intent intent = new Intent(context, MonitorService.class);
        context.startService(intent);
    }

    /**
     * onStartCommand matches the action string against its known actions; any other action is only
     * logged.
     */
    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, MonitorService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * onStartCommand only logs the connected flag; the real effect of this call is a refresh of
     * the ongoing notification.
     */
    public static void notifyConnectionChanged(Context context, boolean connected) {
        Intent intent = new Intent(context, MonitorService.class);
        intent.setAction(ACTION_CONNECTION_CHANGED);
        intent.putExtra(EXTRA_CONNECTED, connected);
        context.startService(intent);
    }

    /**
     * Builds two spans. The first holds the RAM percent from MemoryScanner's current memory info
     * in the critical style, and the second holds the boost hint in the normal style. start is
     * always 0 because the builder begins empty, and end marks where the first part stopped, so
     * the second span covers only the hint.
     */
    private SpannableStringBuilder buildBoostMessage() {
        TextAppearanceSpan normalTextSpan =
                new TextAppearanceSpan(this, R.style.NotificationNormalInfo);
        TextAppearanceSpan stressTextSpan =
                new TextAppearanceSpan(this, R.style.NotificationCriticalInfo);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = builder.length();
        ActivityManager.MemoryInfo memoryInfo = MemoryScanner.instance.getMemoryInfo();
        builder.append(getResources().getString(R.string.notification_ram_percent, MemoryUtils.getMemoryUsagePercent(memoryInfo)));
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at a span's start join it, but not text
        // appended at its end, so the next append does not pick up this style.
        builder.setSpan(stressTextSpan, start, builder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int end = builder.length();
        builder.append(getResources().getString(R.string.notification_boost_hint));
        builder.setSpan(normalTextSpan, end, builder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Uses the same two-part layout as buildBoostMessage. The unit stored in a fresh AppSettings
     * picks the format: when it equals the compared constant, the value is shown as given;
     * otherwise it goes through TemperatureUtil.celsiusToFahrenheit with the second format string.
     */
    private SpannableStringBuilder buildCoolerMessage(float temperature) {
        TextAppearanceSpan normalTextSpan =
                new TextAppearanceSpan(this, R.style.NotificationNormalInfo);
        TextAppearanceSpan stressTextSpan =
                new TextAppearanceSpan(this, R.style.NotificationCriticalInfo);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = builder.length();
        AppSettings appSettings = new AppSettings(this);
        String message =
                appSettings.getTempUnit().equals("\u2103") ?
                        getString(R.string.notification_cpu_overheat_fmt, temperature) :
                        getString(R.string.notification_cpu_overheat_f_fmt,
                                TemperatureUtil.celsiusToFahrenheit(temperature));
        builder.append(message);
        builder.setSpan(stressTextSpan, start, builder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int end = builder.length();
        builder.append(getResources().getString(R.string.notification_cool_down_hint));
        builder.setSpan(normalTextSpan, end, builder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * The first call builds the notification: three buttons wired to JunkCleanActivity,
     * BoostActivity and CoolerActivity, a body tap that opens MainActivity, ongoing and not
     * auto-cancelled. Every call then writes the current battery icon, percentage and temperature
     * into notificationViews, the views the notification was built with. It posts only when
     * notifications are enabled in appPrefs, so appPrefs must have been set in onCreate.
     */
    private void updatePersistentNotification() {
        if (persistentNotification == null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
            Intent junkCleanIntent = new Intent(this, JunkCleanActivity.class);
            junkCleanIntent.putExtra("entry_point", "Notification");
            junkCleanIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent junkCleanPendingIntent = PendingIntent.getActivity(this, 0, junkCleanIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btn_junk_clean, junkCleanPendingIntent);

            Intent boostIntent = new Intent(this, BoostActivity.class);
            boostIntent.putExtra("entry_point", "Notification");
            boostIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent boostPendingIntent = PendingIntent.getActivity(this, 0, boostIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btn_boost, boostPendingIntent);

            Intent coolerIntent = new Intent(this, CoolerActivity.class);
            coolerIntent.putExtra("entry_point", "Notification");
            coolerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent coolerPendingIntent = PendingIntent.getActivity(this, 0, coolerIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(R.id.btn_cooler, coolerPendingIntent);


            notificationBuilder = new NotificationCompat.Builder(this);
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(mainPendingIntent);


            notificationBuilder.setSmallIcon(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            R.mipmap.notification_small_icon :
                            R.mipmap.ic_launcher);

            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContent(notificationViews);

            // Being ongoing and not auto-cancelled keeps the notification from being swiped away
            // or cleared by a tap.
            notificationBuilder.setOngoing(true);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                notificationBuilder.setWhen(Long.MAX_VALUE);
            } else {
                notificationBuilder.setWhen(System.currentTimeMillis());
            }

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            persistentNotification = notificationBuilder.build();
        }

        // Battery values come from the shared BatteryStatusMonitor singleton, not from the event
        // that triggered the call.
        BatteryStatusMonitor monitor = BatteryStatusMonitor.getInstance();

        int level = monitor.getPercent();
        int batteryRes;

        // Maps the percent to one of eight icons by upper bound: 0, then up to 10, 15, 25, 35, 55
        // and 95, then the rest. For example, 12 gets ic_battery_15 and 60 gets ic_battery_70,
        // while both 100 and any negative value fall through to ic_battery_100.
        if (level == 0) {
            batteryRes = R.mipmap.ic_battery_0;
        } else if (level > 0 && level <= 10) {
            batteryRes = R.mipmap.ic_battery_5;
        } else if (level > 10 && level <= 15) {
            batteryRes = R.mipmap.ic_battery_15;
        } else if (level > 15 && level <= 25) {
            batteryRes = R.mipmap.ic_battery_20;
        } else if (level > 25 && level <= 35) {
            batteryRes = R.mipmap.ic_battery_30;
        } else if (level > 35 && level <= 55) {
            batteryRes = R.mipmap.ic_battery_50;
        } else if (level > 55 && level <= 95) {
            batteryRes = R.mipmap.ic_battery_70;
        } else {
            batteryRes = R.mipmap.ic_battery_100;
        }

        notificationViews.setImageViewResource(R.id.battery_level, batteryRes);
        notificationViews.setTextViewText(R.id.battery_level_text,
                getString(R.string.notification_capacity_percent_fmt, level));

        // reported in tenths of a degree
        int temperature = monitor.getBatteryTemperature() / 10;

        int temperatureRes;

        // Integer division truncates: a reading of 379 becomes 37 and shows the cool icon, while
        // 380 becomes 38 and shows the high one.
        if (temperature > 37) {
            temperatureRes = R.mipmap.ic_temperature_high;
        } else {
            temperatureRes = R.mipmap.ic_temperature_cool;
        }

        notificationViews.setImageViewResource(R.id.temperature, temperatureRes);
        notificationViews.setTextViewText(
                R.id.temperature_text,
                TemperatureUtil.formatTemperature(this, temperature));

        // When notifications are disabled the views are still updated, so enabling them later
        // posts current values. Calling startForeground again with the same id replaces the posted
        // notification instead of adding another.
        if (appPrefs.isNotificationEnabled()) {
            startForeground(MonitorService.NOTIFICATION_ID, persistentNotification);
        }

    }

    /**
     * Runs once from onCreate, then every checkIntervalMs through pollHandler. A name containing
     * "launcher" shows the window if it is hidden, any other non-empty name hides it if it is
     * shown, and an empty name leaves it as is.
     */
    private void pollForegroundApp() {
        String topActivity = getTopActivityName(this, activityManager);

        if (!TextUtils.isEmpty(topActivity) && topActivity.contains("launcher") && (floatingWindow != null && !floatingWindow.isShowing())) {
            floatingWindow.show();
        } else if (floatingWindow != null && floatingWindow.isShowing() && !TextUtils.isEmpty(topActivity) && !topActivity.contains("launcher")) {
            floatingWindow.hide();
        }

        // Removing any queued poll before sending keeps at most one poll pending, even when this
        // method is called directly.
        if (pollHandler != null) {
            if (pollHandler.hasMessages(MSG_POLL)) {
                pollHandler.removeMessages(MSG_POLL);
            }
            pollHandler.sendEmptyMessageDelayed(MSG_POLL, checkIntervalMs);
        }
    }

    /**
     * Returns the class name of the foreground activity, or "" when none is found. Before API 21
     * it reads the top running task. From API 21 on it scans usage events from the last 10000 ms
     * and keeps the class of the latest MOVE_TO_FOREGROUND, so if no app came forward in that
     * window the result is "".
     */
    public String getTopActivityName(Context context, ActivityManager activityManager) {

        if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (taskInfo != null && !taskInfo.isEmpty()) {
                Logger.info(TAG, "class:" + taskInfo.get(0).topActivity.getClassName());
                return (taskInfo.get(0).topActivity.getClassName());
            }
        } else {
            //noinspection ResourceType
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 10000;
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);

            String topActivity = "";
            // Events are read in time order, so overwriting topActivity on each match leaves the
            // most recent foreground class.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topActivity = event.getClassName();
                }
            }
            if (!TextUtils.isEmpty(topActivity)) {
                return topActivity;
            }
        }

        return "";
    }

    /**
     * Returning null makes the service unbindable; it lives only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers with EventBus, loads settings and registers four receivers: battery changes,
     * screen on/off, user present, and an inline screen on/off receiver for the junk reminder.
     * Each receiver registered here must be unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        appPrefs = new AppSettings(getApplicationContext());

        batteryReceiver = new BatteryStatusReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);

        registerReceiver(batteryReceiver, batteryFilter);
        Logger.info(TAG, "onCreate()");

        screenReceiver = new ScreenStatusReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        userPresentReceiver = new UserPresentReceiver();
        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, userPresentFilter);

        IntentFilter screenEventFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenEventFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // On each screen on or off, it reloads settings into the shared appPrefs field and checks
        // how much time has passed. The start point is the first launch when no junk clean is
        // recorded (a last-clean time of 0) and the last clean otherwise. For example, with no
        // clean and a first launch four days ago, it tracks "launch reach 3 days".
        screenEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AnalyticsTracker.trackNotificationEvent("Screen Event", intent.getAction());

                appPrefs = new AppSettings(getApplicationContext());

                // three days since first launch or since the last junk clean
                if ((appPrefs.getLastJunkCleanTime() == 0L && (System.currentTimeMillis() - appPrefs.getFirstLaunch()) > 259200000L) ||
                        (appPrefs.getLastJunkCleanTime() != 0L && (System.currentTimeMillis() - appPrefs.getLastJunkCleanTime()) > 259200000L)) {
                    if (appPrefs.getLastJunkCleanTime() == 0L) {
                        AnalyticsTracker.trackNotificationEvent("Screen Event", "launch reach 3 days");
                    } else {
                        AnalyticsTracker.trackNotificationEvent("Screen Event", "not clean junk reach 3 days");
                    }

                    if (!appPrefs.isJunkCleanNotificationShownToday()) {
                    }
                }

            }
        };
        registerReceiver(screenEventReceiver, screenEventFilter);

        // init runs only on the singleton's first use, so a recreated service reuses its existing
        // state; start is called every time.
        if (!CpuTemperatureMonitor.getInstance().isInitialized()) {
            CpuTemperatureMonitor.getInstance().init(this);
        }
        CpuTemperatureMonitor.getInstance().start();

        if (!MemoryUsageMonitor.getInstance().isInitialized()) {
            MemoryUsageMonitor.getInstance().init(this);
        }
        MemoryUsageMonitor.getInstance().start();

        com.appsflyer.j.a().a(getApplicationContext());

        // Stopped in onDestroy, together with the two monitors started above.
        MemoryScanner.instance.startMonitor();

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The poll loop starts only when a helper instance is available; without one, no poll is
        // ever scheduled.
        floatingWindow = FloatingWindowHelper.getInstance();
        if (floatingWindow != null) {
            floatingWindow.init(this);
            pollForegroundApp();
        }

        ConfigManager.getInstance().init(this);
    }

    /**
     * Undoes onCreate: it unregisters EventBus and the four receivers, stops the monitors and
     * drops any queued poll, which ends the poll loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        unregisterReceiver(batteryReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(userPresentReceiver);
        unregisterReceiver(screenEventReceiver);

        CpuTemperatureMonitor.getInstance().stop();

        MemoryScanner.instance.stopMonitor();
        MemoryUsageMonitor.getInstance().stop();
        pollHandler.removeMessages(MSG_POLL);
    }

    /**
     * A null intent gives a null action, and then nothing happens beyond logging. The connection
     * check sits apart from the chain below, but the action strings all differ, so at most one
     * branch runs. It returns the base class's default start mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.info(TAG, "onStartCommand action:" + action);

        if (action != null) {
            if (action.equals(ACTION_CONNECTION_CHANGED)) {
                Logger.info(TAG, "onStartCommand connected:" +
                        intent.getBooleanExtra(EXTRA_CONNECTED, false));
                updatePersistentNotification();
            }

            if (action.equals(ACTION_PHONE_BOOST_NOTIFY)) {
                Logger.info(TAG, "onStartCommand ACTION_PHONE_BOOST_NOTIFY");
                showBoostNotification();
            } else if (action.equals(ACTION_CPU_COOLER_NOTIFY)) {
                Logger.info(TAG, "onStartCommand ACTION_CPU_COOLER_NOTIFY");
                showCoolerNotification(CpuTemperatureMonitor.getInstance().getCpuTemperature());
            } else if (action.equals(ACTION_JUNK_CLEAN_NOTIFY)) {
                Logger.info(TAG, "onStartCommand ACTION_JUNK_CLEAN_NOTIFY");
                // The day count shown in the alert is whatever JunkCleanConfig.durationDays holds
                // at this moment.
                showJunkNotification(JunkCleanConfig.durationDays);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reloads settings so the current toggle value is read. Turning notifications off calls
     * stopForeground(true), which also removes the ongoing notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationToggleEvent event) {
        Logger.info(TAG, "onEvent batteryCancel");
        appPrefs = new AppSettings(getApplicationContext());
        if (appPrefs.isNotificationEnabled()) {
            // builds the notification if no battery event has done it yet, and posts it
            updatePersistentNotification();
        } else {
            stopForeground(true);
        }
    }

    /**
     * The battery low, okay and status handlers all just refresh the ongoing notification; none of
     * them reads the event's contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryLowEvent event) {
        Logger.info(TAG, "onEvent batteryLow");
        updatePersistentNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryOkayEvent event) {
        Logger.info(TAG, "onEvent batteryOkay");
        updatePersistentNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatusEvent event) {
        Logger.info(TAG, "onEvent battery status changed");
        updatePersistentNotification();
    }

    /**
     * Reads the cooler and notification timestamps from a fresh AppSettings; a
     * lastCoolerActiveTime of 0 means no cool-down is recorded, and it passes the cooler check.
     * For example, at 52 degrees, with the last cool-down 40 minutes ago and the last notification
     * two hours ago, it tracks the event and reads the last high-temperature time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PercentHolder event) {
        Logger.info(TAG, "OnGetCpuTemperature :"+event.temperature);

        AppSettings appSettings = new AppSettings(this);
        long lastCoolerActiveTime = appSettings.getLastCoolerTime();
        long lastNotificationTime = appSettings.getLastNotificationActiveTime();

        // Crossing 50 is tracked on every event, while the alert conditions below also apply the
        // time intervals.
        if (event.temperature >= 50.0) {
            AnalyticsTracker.trackNotificationEvent("cpu temperature", "over 50");
        }

        // 30 minutes since last cool down, one hour since last notification
        if (event.temperature >= 50.0 && (lastCoolerActiveTime == 0L || System.currentTimeMillis() - lastCoolerActiveTime > 1800000L) &&
                System.currentTimeMillis() - lastNotificationTime > 3600000L) {
            long lastHighTempActiveTime = appSettings.getLastHighTempActiveTime();
            Logger.info(TAG, "OnGetCpuTemperature lastTempActive:"+lastHighTempActiveTime);
            AnalyticsTracker.trackNotificationEvent("cpu temperature", "reach 50, cooler interval, notification interval");

            if (System.currentTimeMillis() - lastHighTempActiveTime >= 14400000L) {

            }
        }

    }

    /**
     * Usage is recomputed from event.memoryInfo for every check and for the alert text; a
     * lastBoostTime of 0 means no boost is recorded, and it passes the boost check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemoryInfoHolder event) {
        Logger.info(TAG, "OnGetMemUsage :"+MemoryUtils.getMemoryUsagePercent(event.memoryInfo));

        AppSettings appSettings = new AppSettings(this);

        long lastBoostTime = appSettings.getLastBoostTime();
        long lastNotificationTime = appSettings.getLastNotificationActiveTime();

        if (MemoryUtils.getMemoryUsagePercent(event.memoryInfo) >= 80) {
            AnalyticsTracker.trackNotificationEvent("memory over", "over 80%");
        }

        // 30 minutes since last boost, one hour since last notification
        if ((MemoryUtils.getMemoryUsagePercent(event.memoryInfo) >= 80) &&
                (lastBoostTime == 0L || (System.currentTimeMillis() - lastBoostTime > 1800000L)) &&
                (System.currentTimeMillis() - lastNotificationTime > 3600000L)) {
            long lastHighMemActiveTime = appSettings.getLastHighMemActiveTime();
            Logger.info(TAG, "OnGetMemUsage lastHighMemActiveTime:"+lastHighMemActiveTime);
            AnalyticsTracker.trackNotificationEvent("memory over", "reach 80%, boost interval, notification interval");

            // 21600000 ms is six hours since the last memory alert, and
            // ConfContainerHolderSingleton.enableNotification() must also return true. For
            // example, at 85% usage, with no boost recorded, the last notification two hours ago
            // and the last alert seven hours ago, the alert is posted.
            if (System.currentTimeMillis() - lastHighMemActiveTime >= 21600000L) {
                if (ConfContainerHolderSingleton.enableNotification()) {
                    // The timestamps are written before posting. Any event in the next hour then
                    // fails the notification-interval check, and any event in the next six hours
                    // fails the check above.
                    appSettings.clearBoostTime();
                    appSettings.recordHighMemActiveTime();
                    appSettings.recordNotificationActiveTime();
                    showMemNotification(MemoryUtils.getMemoryUsagePercent(event.memoryInfo));
                    AnalyticsTracker.trackNotificationTap("memory over");
                }
            }
        }
    }

    /**
     * Shows the floating window whenever a helper exists, whatever app is in front. The next poll
     * may hide it again if the foreground activity name lacks "launcher".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedFlag event) {
        Logger.info(TAG, "onEvent TagManagerInit");

        FloatingWindowHelper helper = FloatingWindowHelper.getInstance();

        // show() runs whenever the helper exists, so a refreshed event with the window already
        // showing hides it and then shows it again.
        if (event.refreshed) {
            if (helper != null && helper.isShowing()) {
                helper.hide();
            }
        }

        if (helper != null) {
            helper.show();
        }
    }

    /**
     * Refreshes the ongoing notification so TemperatureUtil.formatTemperature formats its
     * temperature text again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TempUnitChangedEvent event) {
        Logger.info(TAG, "onEvent TempUnitChangeEvent");
        updatePersistentNotification();
    }

}
