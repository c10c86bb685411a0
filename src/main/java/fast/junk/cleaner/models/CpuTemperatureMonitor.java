package fast.junk.cleaner.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import fast.junk.cleaner.log.FileNumberReader;
import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.memory.PercentHolder;
import fast.junk.cleaner.prefs.AppSettings;

/**
 * Singleton that reads the CPU temperature in degrees Celsius from the device's thermal files and,
 * while running, posts it as a PercentHolder every five seconds. init must come before start,
 * because start uses the handler created there.
 */
public class CpuTemperatureMonitor {

  private static final String TAG = "CpuTemperatureMonitor";

  // Tried in order until one gives a reading; the first that does is saved as cpu_temp_path.
  private static final String[] THERMAL_PATHS = new String[]{
      "/sys/class/thermal/thermal_zone0/temp",
      "/sys/devices/virtual/thermal/thermal_zone0/temp",
      "/sys/class/thermal/thermal_zone1/temp",
      "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
      "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
      "/sys/class/hwmon/hwmon0/device/temp1_input",
      "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
      "/proc/mtktscpu/mtktscpu"
  };

  private static CpuTemperatureMonitor instance;

  private Context context;

  private Handler handler;

  private boolean initialized = false;

  private boolean running = false;

  /**
   * True while a TemperatureTask is in flight; that task's onPostExecute schedules the next poll.
   */
  private boolean querying = false;

  private Runnable pollTask = new Runnable() {
    @Override
    public void run() {
      try {
        TemperatureTask temperatureTask = new TemperatureTask();
        temperatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Set only after execute succeeded. If execute throws, the flag stays false and no further
        // tick is scheduled until start runs again.
        querying = true;
      } catch (Exception ignored) {
      }
    }
  };

  private CpuTemperatureMonitor() {
  }

  public static CpuTemperatureMonitor getInstance() {
    if (instance == null) {
      instance = new CpuTemperatureMonitor();
    }
    return instance;
  }

  public synchronized void init(Context context) {
    if (!initialized) {
      this.context = context.getApplicationContext();
      this.handler = new Handler(Looper.getMainLooper());
      initialized = true;
    }
  }

  public synchronized boolean isInitialized() {
    return initialized;
  }

  public synchronized void start() {
    if (!running) {
      running = true;
      // A query still in flight schedules the next tick itself.
      handler.removeCallbacks(pollTask);
      if (!querying) {
        handler.post(pollTask);
      }
    }
  }

  public synchronized void stop() {
    if (running) {
      running = false;
      // Only the queued tick is removed. A task already in flight still posts its reading but
      // schedules nothing, since running is false.
      handler.removeCallbacks(pollTask);
    }
  }

  /**
   * Reads the thermal file now, so it may be called on any thread. The saved cpu_temp_path is
   * tried first; when no file can be read, the battery temperature stands in.
   */
  public float getCpuTemperature() {
    // Needs the context from init.
    AppSettings appSettings = new AppSettings(context);
    String savedPath = appSettings.getCpuTempPath();
    if (savedPath != null) {
      Float temperature = readCelsius(savedPath);
      if (temperature != null) {
        return temperature;
      }
    }
    for (String path : THERMAL_PATHS) {
      Float temperature = readCelsius(path);
      if (temperature != null) {
        // Saved so later reads try this file first and skip the scan.
        appSettings.setCpuTempPath(path);
        return temperature;
      }
    }
    // the battery temperature, in tenths of a degree
    return BatteryStatusMonitor.getInstance().getBatteryTemperature() / 10f;
  }

  /**
   * Thermal files give degrees, tenths or thousandths of a degree: 52, 520 and 52000 all mean
   * 52 °C. A missing, unreadable or non-positive value gives null.
   */
  private static Float readCelsius(String path) {
    try {
      Double value = FileNumberReader.readDoubleFromFile(path);
      if (value == null || value <= 0) {
        return null;
      }
      // 52000 → 52, 520 → 52, and 52 stays 52. On the boundaries, exactly 1000 gives 100 and
      // exactly 100 stays 100.
      if (value > 1000) {
        value = value / 1000;
      } else if (value > 100) {
        value = value / 10;
      }
      return value.floatValue();
    } catch (Exception e) {
      return null;
    }
  }

  private class TemperatureTask extends AsyncTask<Void, Void, Float> {

    @Override
    protected Float doInBackground(Void... params) {
      return getCpuTemperature();
    }

    @Override
    protected void onPostExecute(Float temperature) {
      synchronized (CpuTemperatureMonitor.this) {
        querying = false;
        // poll again while the monitor is running
        if (running) {
          // The 5000 ms count from the end of one read, so ticks are five seconds plus the read
          // time apart.
          handler.postDelayed(pollTask, 5000);
        }
      }
      Logger.info(TAG, "cpu temperature:" + temperature);
      // Posted on the main thread, also for the last read that finishes after stop.
      EventBus.getDefault().post(new PercentHolder(temperature));
    }
  }

}
