/*
 * Shared state and helpers for the notification checks. Each subclass holds its context, the
 * common preferences file and tunable fields with defaults: switch on, 100 percent, 3 per day, a
 * 20 second interval and threshold 90. scheduleAlarm re-arms a broadcast to CommonConfigReceiver
 * for a given action. postTask runs work on one background HandlerThread that every subclass
 * shares through static fields.
 */
package fast.junk.cleaner.c;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import fast.junk.cleaner.receivers.CommonConfigReceiver;

public abstract class ConfigBase {

    protected Context context;
    protected SharedPreferences prefs;
    /**
     * Set to 1 by the install and uninstall checks and to 0 by the alarm-driven checks.
     */
    public int initialized;

    /**
     * Static, so every check posts to the same single thread, created by the first postTask call.
     */
    protected static WorkThread workThread;
    protected static Handler workHandler;


    //主开关
    public boolean mainSwitch = true;
    //主开关概率
    public int mainPercent = 100;
    //每天最多频次
    public int maxCount = 3;
    //间隔
    public long intervalMillis = 1000 * 20;
    //阈值
    public int threshold = 90;


    /**
     * Request code 0 and the same receiver class are used for every action, so alarms differ only
     * by action. Cancelling and FLAG_CANCEL_CURRENT replace any pending alarm with that action
     * rather than adding a second one.
     */
    protected void scheduleAlarm(Context context, String action, long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CommonConfigReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // RTC is the non-wakeup wall-clock type, so a due alarm is delivered when the device next
        // wakes.
        alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
    }

    // Runs the task on a shared background looper, creating it on first use.
    protected void postTask(Runnable task, long delayMillis) {
        if (workThread == null) {
            workThread = new WorkThread();
            workThread.start();
        }
        if (workHandler == null) {
            // getLooper blocks until the started thread has prepared its looper, so the thread
            // must be started before this line.
            workHandler = new Handler(workThread.getLooper());
        }
        workHandler.postDelayed(task, delayMillis);
    }

    private final class WorkThread extends HandlerThread {

        public WorkThread() {
            super("CommonWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}
