/*
 * Polls system memory every five seconds and publishes the result. init must run before start,
 * because start uses the main-thread Handler that init creates. Each tick runs a MemoryInfoTask on
 * the thread pool. Its onPostExecute stores the result and clears querying. While the monitor is
 * running, it also schedules the next tick 5000 ms later. It then posts a MemoryInfoHolder on the
 * default EventBus. The querying flag keeps a restart from adding a second polling chain while a
 * query is still in flight.
 */
package fast.junk.cleaner.models;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.memory.MemoryInfoHolder;

public class MemoryUsageMonitor {

  private static MemoryUsageMonitor instance;

  private Context context;

  private Handler handler;
  private ActivityManager.MemoryInfo memoryInfo;

  private boolean initialized = false;

  private boolean running = false;

  private boolean querying = false;

  /**
   * Runs on the main looper. If starting the task throws, the exception is swallowed and querying
   * stays false, so no onPostExecute schedules a next tick for this round.
   */
  private Runnable pollTask = new Runnable() {
    @Override
    public void run() {

      try {
        MemoryInfoTask memoryInfoTask = new MemoryInfoTask();
        memoryInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        querying = true;
      } catch (Exception ignored) {
      }
    }
  };

  private MemoryUsageMonitor() {
  }

  public static MemoryUsageMonitor getInstance() {
    if (instance == null) {
      instance = new MemoryUsageMonitor();
    }
    return instance;
  }

  /**
   * Only the first call takes effect; later calls keep the first application context and Handler.
   */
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
      // Removing first makes sure a restart never leaves two pending ticks. A query still in
      // flight schedules the next tick itself.
      handler.removeCallbacks(pollTask);
      if (!querying) {
        handler.post(pollTask);
      }
    }

  }

  /**
   * Only removes a pending tick. A query already running still finishes and publishes its result,
   * but it schedules no further tick because running is false.
   */
  public synchronized void stop() {
    if (running) {
      running = false;
      handler.removeCallbacks(pollTask);
    }
  }

  private class MemoryInfoTask extends AsyncTask<Void, Void, ActivityManager.MemoryInfo> {

    @Override
    protected ActivityManager.MemoryInfo doInBackground(Void... params) {
      ActivityManager activityManager = (ActivityManager) context.
        getSystemService(Context.ACTIVITY_SERVICE);

      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      return memoryInfo;
    }

    @Override
    protected void onPostExecute(ActivityManager.MemoryInfo memoryInfo) {
      synchronized (MemoryUsageMonitor.this) {
        MemoryUsageMonitor.this.memoryInfo = memoryInfo;
        querying = false;
        // poll again while the monitor is running
        if (running) {
          handler.postDelayed(pollTask, 5000);
        }
      }
      Logger.info("MemUsageMonitor", "after get mem");
      EventBus.getDefault().post(new MemoryInfoHolder(memoryInfo));
    }
  }

}
