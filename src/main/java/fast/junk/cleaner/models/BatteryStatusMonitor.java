/*
 * Tracks battery state that arrives as BatteryStatusEvent objects over EventBus and derives
 * percent, timer and estimate values from the latest one. When the device reaches 100% while
 * plugged in, a main-thread Handler starts a 15-minute loop that posts a ChargeTickEvent once a
 * minute, and unplugging stops it. Background AsyncTasks compute a memory ratio from /proc/meminfo
 * and read battery stats, then hand results back on the main thread and re-arm themselves every
 * five minutes while started is true. getInstance must be followed by init before events arrive,
 * because init registers the subscriber and creates the system-service handles.
 */
package fast.junk.cleaner.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.os.PowerProfile;

import fast.junk.cleaner.log.ReflectionHelper;
import fast.junk.cleaner.memory.BatteryStatsUpdatedEvent;
import fast.junk.cleaner.memory.BatteryStatusEvent;
import fast.junk.cleaner.memory.ChargeTickEvent;

import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BatteryStatusMonitor extends PhoneStateListener {
    /**
     * Last status received by onEvent; it is null until the first event, and each getter falls
     * back to 0 while it is null.
     */
    private BatteryStatusEvent batteryStatus;
    private Context context;
    private BatteryManager batteryManager;
    private TelephonyManager telephonyManager;
    private PowerManager powerManager;
    /**
     * Written only on API 23 and above by onSignalStrengthsChanged, so it stays 0 on older
     * releases.
     */
    private int signalLevel = 0;

    private boolean started = false;
    /**
     * Start time of the current tick loop in milliseconds; 0 means no loop is running, and
     * getRemainingSeconds then reports nothing left.
     */
    private long lastTickleTime = 0;
    /**
     * Cached memory ratio from calculateMemFactor; 0 also means "not yet computed", so a zero or
     * failed reading is recomputed on the next getFactor call.
     */
    private double factor = 0;
    /**
     * Replaced as a whole by ReadBatteryStatsTask while it holds the monitor's lock.
     */
    private List<BatteryStatEntry> batteryStats;
    private BatteryStatsReader statsReader;

    private static BatteryStatusMonitor instance;

    private PowerProfile powerProfile;

    /**
     * Lazily creates the single instance; the constructor sets nothing, so init must run before
     * the service fields are usable.
     */
    public static BatteryStatusMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryStatusMonitor();
        }
        return instance;
    }

    private BatteryStatusMonitor() {
    }

    /**
     * Meant to run once: a second call registers the same subscriber with EventBus again, which
     * EventBus rejects with an exception.
     */
    public void init(Context context) {
        // Keeps the application context so that the long-lived singleton does not hold the
        // caller's context.
        this.context = context.getApplicationContext();
        this.batteryManager = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
        this.powerProfile = new PowerProfile(this.context);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);

        EventBus.getDefault().register(this);
        statsReader = new BatteryStatsReader(context);
    }

    public int getPlugged() {
        return batteryStatus != null ? batteryStatus.plugged : 0;
    }

    public int getBatteryTemperature() {
        return batteryStatus != null ? batteryStatus.temperature : 0;
    }

    public int getPercent() {
        if (batteryStatus != null) {
            // Float division keeps the fraction before truncation: level 150 with scale 200 gives
            // 0.75 * 100 = 75, where integer division would give 0.
            return (int) (batteryStatus.level / (float) batteryStatus.scale * 100);
        }
        return 0;
    }

    public boolean isCharging() {
        return getPlugged() != 0;
    }

    public int getTickleDelay() {
        // The per-percent factor is 90 on AC and 144 for any other plug state, scaled by the
        // missing percentage: on AC at 60% this gives 90 * 40 = 3600, and at 100% it gives 0.
        int tickleDelay = (getPlugged() == BatteryManager.BATTERY_PLUGGED_AC) ? 90 : 144;
        return tickleDelay * (100 - getPercent());
    }

    public int getFactor() {
        if (batteryStatus == null) {
            return 0;
        }

        // The first call computes the ratio synchronously on the calling thread, which means a
        // /proc/meminfo read.
        if (factor == 0) {
            factor = calculateMemFactor();
        }
        // Maps a ratio of 0..1 onto 0.5..1, so the estimate never falls below half of tickMinutes.
        double myFactor = 0.5 * factor + 0.5;

        Log.d("BatteryStatusMonitor", "factor():" + myFactor);
        // Charge fraction times 36 * 60: level 50 of 100 gives 1080, and with a ratio of 0.4 the
        // multiplier is 0.7, so the result is 756.
        double tickMinutes = 36.0 * batteryStatus.level / batteryStatus.scale * 60.0;
        return (int) (myFactor * tickMinutes);
    }

    public int getRemainingSeconds() {
        if (lastTickleTime != 0) {
            // The loop lasts 900 seconds from lastTickleTime: after 5 minutes this returns 600,
            // and past 900 seconds it clamps to 0.
            long remainingTime = 60 * 15;
            remainingTime -= (System.currentTimeMillis() - lastTickleTime) / 1000;
            if (remainingTime >= 0) {
                return (int) remainingTime;
            } else {
                return 0;
            }
        }
        return 0;
    }

    // Ratio of free, buffered and cached memory to total memory, read from /proc/meminfo
    private static double calculateMemFactor() {
        double factor = 0;
        try {
            // readProcLines is not public API, so it is looked up by reflection; any failure in
            // the lookup or the call lands in the catch and the method returns 0.
            Method readProcLines = ReflectionHelper.findMethod("android.os.Process", "readProcLines", String.class, String[].class, long[].class);
            String[] meminfoKeys = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] outSizes = new long[]{30, -30, 0, 0};
            // The code then treats outSizes[i] as the value for meminfoKeys[i]: index 0 is the
            // total, and indexes 1 to 3 are free, buffers and cached.
            readProcLines.invoke(null, "/proc/meminfo", meminfoKeys, outSizes);
            for (int i = 0; i < outSizes.length; i++) {
                Log.d("BatteryStatusMonitor", "outSizes[" + i + "]:" + outSizes[i]);
            }
            double freeMem = outSizes[1] + outSizes[2] + outSizes[3];
            double totalMem = outSizes[0];
            // Example: a total of 4,000,000 with free, buffers and cached summing to 1,000,000
            // gives 0.25. A zero total throws nothing here, because double division yields NaN or
            // Infinity.
            factor = freeMem / (double) totalMem;
        } catch (Exception e) {
        }
        return factor;
    }

    private void startTickle() {
        // Stamped before posting so that the first run already sees the full 15 minutes remaining.
        lastTickleTime = System.currentTimeMillis();
        handler.post(tickleRunnable);
    }

    private void stopTickle() {
        // Drops any pending tick; resetting the time makes getRemainingSeconds report 0.
        handler.removeCallbacks(tickleRunnable);
        lastTickleTime = 0;
    }

    /**
     * Bound to the main looper, so ticks and the re-armed tasks run on the UI thread whoever calls
     * startTickle.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run posts a tick and re-arms itself one minute later while time remains. A full window
     * therefore gives about 16 ticks, at minutes 0 through 15, and the last one sees 0 remaining
     * and stops.
     */
    private Runnable tickleRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new ChargeTickEvent());
            if (getRemainingSeconds() > 0) {
                // Clearing first keeps a single pending tick even if startTickle has posted
                // another chain in the meantime.
                handler.removeCallbacks(tickleRunnable);
                handler.postDelayed(tickleRunnable, 1000 * 60);
            }
        }
    };

    /**
     * Starts a memory-ratio computation on the shared pool; its onPostExecute posts this runnable
     * again after five minutes while started is true.
     */
    private Runnable factorRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                CalculateFactorTask task = new CalculateFactorTask();
                // Errors while starting the task are dropped, and the previous factor stays in
                // place.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Same pattern for battery stats: a read on the thread pool, re-armed from onPostExecute.
     */
    private Runnable statsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ReadBatteryStatsTask task = new ReadBatteryStatsTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ignored) {
            }
        }
    };

    @Subscribe
    public void onEvent(BatteryStatusEvent status) {
        Log.d("BatteryStatusMonitor", "BatteryStatus event");
        // getPercent and isCharging still describe the previous status here, because the new one
        // is stored only at the end. Reposting the same object, as CalculateFactorTask does,
        // matches none of the transitions and leaves the timer alone.
        if (batteryStatus != null) {
            int oldPercent = getPercent();
            int newPercent = (int) (status.level / (float) status.scale * 100);
            Log.d("BatteryStatusMonitor", "BatteryStatus event, oldPercent:" + oldPercent +
                    ", new Percent:" + newPercent);
            if (isCharging() && status.plugged != 0) {
                if (newPercent - oldPercent > 0) {
                }
            }
            // Checked in this order: unplugged to plugged at 100% starts the loop, charging to
            // unplugged stops it, and charging that moves from below 100 to 100 starts it.
            if (!isCharging() && status.plugged != 0 && newPercent == 100) {
                //start charging
                Log.d("BatteryStatusMonitor", "start start tickle");
                startTickle();
            } else if (isCharging() && status.plugged == 0) {
                //unplug
                stopTickle();
            } else if (isCharging() && oldPercent != 100 && newPercent == 100) {
                //full battery
                Log.d("BatteryStatusMonitor", "full start tickle");
                startTickle();
            }
        } else {
            // The first event has nothing to compare with, so it only starts the loop when the
            // device is already plugged in and full.
            int newPercent = (int) (status.level / (float) status.scale * 100);
            if (status.plugged != 0 && newPercent == 100) {
                Log.d("BatteryStatusMonitor", "first launch --> start start tickle");
                startTickle();
            }
        }

        this.batteryStatus = status;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength strength) {
        super.onSignalStrengthsChanged(strength);
        Log.d("BatteryStatusMonitor", "onSignalStrengthsChanged strength:" + strength.getGsmSignalStrength());
        // SignalStrength.getLevel exists from API 23; on older releases signalLevel keeps its
        // previous value.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            signalLevel = strength.getLevel();
        }
    }

    private class CalculateFactorTask extends AsyncTask<Void, Void, Double> {

        @Override
        protected Double doInBackground(Void... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Log.d("BatteryStatusMonitor", "CalculateFactorTask doInBackground");
            return calculateMemFactor();
        }

        @Override
        protected void onPostExecute(Double factor) {
            super.onPostExecute(factor);
            Log.d("BatteryStatusMonitor", "CalculateFactorTask onPostExecute factor:" + factor);
            // onPostExecute runs on the main thread, so factor is written there, and reposting the
            // current status gives subscribers a fresh event once the new value is set.
            BatteryStatusMonitor.this.factor = factor;
            if (batteryStatus != null) {
                EventBus.getDefault().post(batteryStatus);
            }
            if (started && handler != null) {
                handler.postDelayed(factorRunnable, 1000 * 60 * 5);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("BatteryStatusMonitor", "CalculateFactorTask onPreExecute");
        }
    }

    private class ReadBatteryStatsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Log.d("BatteryStatusMonitor", "ReadBatteryStatsTask doInBackground");
            try {
                // The lock covers only the assignment of the freshly read list.
                synchronized (BatteryStatusMonitor.this) {
                    batteryStats = statsReader.readStats();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read keeps the previous list and suppresses the update event.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d("BatteryStatusMonitor", "ReadBatteryStatsTask onPostExecute result:" + result);
            if (result) {
                EventBus.getDefault().post(new BatteryStatsUpdatedEvent());
            }
            if (started && handler != null) {
                handler.postDelayed(statsRunnable, 1000 * 60 * 5);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("BatteryStatusMonitor", "ReadBatteryStatsTask onPreExecute");
        }
    }
}
