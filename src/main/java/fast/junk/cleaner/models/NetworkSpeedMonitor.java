/*
 * Measures device-wide upload and download speed every two seconds from the TrafficStats counters.
 * attach stores the application context and snapshots the counters. start schedules a Timer whose
 * task hops onto the main thread. There sampleTraffic turns counter differences into bytes per
 * second, and the summed speeds are formatted and posted as a PackageLabel on the default
 * EventBus. stop cancels the timer. attach should come before start; otherwise the first sample is
 * measured against counters of zero.
 */
package fast.junk.cleaner.models;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import fast.junk.cleaner.log.Logger;
import fast.junk.cleaner.memory.PackageLabel;

public class NetworkSpeedMonitor {

  private Timer timer;
  private Context context;

  /**
   * Serves as both the timer period and the divisor in the speed formulas, so changing it keeps
   * the two in step.
   */
  double intervalMs = 2000;

  private long lastTotalBytes = 0;
  private long lastMobileRxBytes = 0;
  private long lastMobileTxBytes = 0;
  private long lastWifiRxBytes = 0;
  private long lastWifiTxBytes = 0;

  double mobileUpSpeed;
  double mobileDownSpeed;
  double wifiUpSpeed;
  double wifiDownSpeed;

  private String uploadSpeedText;
  private String downloadSpeedText;

  DecimalFormat formatter = new DecimalFormat("0.00");

  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Switches unit at 1024 * 1024 bytes per second. For example, 1572864 B/s gives "1.50MB/s", and
   * 2048 B/s gives "2.00KB/s".
   */
  private String formatSpeed(double bytesPerSec) {
    if (bytesPerSec >= 1024 * 1024) {
      return formatter.format(bytesPerSec / 1024 / 1024) + "MB/s";
    }
    return formatter.format(bytesPerSec / 1024) + "KB/s";
  }

  private void sampleTraffic(Context context) {
    Logger.info("NetworkSpeedMonitor", "start ...");

    // total traffic
    long totalNow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    // Scales the bytes since the previous sample to one second. For example, 4000 bytes over a
    // 2000 ms interval give 4000 * 1000 / 2000 = 2000 B/s.
    double aveSpeed = (totalNow - lastTotalBytes) * 1000 / intervalMs;
    lastTotalBytes = totalNow;

    // mobile and wifi traffic
    long nowMobileRxBytes = TrafficStats.getMobileRxBytes();
    long nowMobileTxBytes = TrafficStats.getMobileTxBytes();
    // Wi-Fi traffic is taken as total minus mobile, so traffic on any other non-mobile interface
    // is counted as Wi-Fi as well.
    long nowWifiRxBytes = TrafficStats.getTotalRxBytes() - nowMobileRxBytes;
    long nowWifiTxBytes = TrafficStats.getTotalTxBytes() - nowMobileTxBytes;

    long deltaMobileRx = nowMobileRxBytes - lastMobileRxBytes;
    long deltaMobileTx = nowMobileTxBytes - lastMobileTxBytes;
    long deltaWifiRx = nowWifiRxBytes - lastWifiRxBytes;
    long deltaWifiTx = nowWifiTxBytes - lastWifiTxBytes;
    // These formulas assume exactly intervalMs has passed since the last sample. The first tick
    // fires at delay 0, so it actually covers the time since attach.
    mobileDownSpeed = (deltaMobileRx * 1000) / intervalMs;
    mobileUpSpeed = (deltaMobileTx * 1000) / intervalMs;
    wifiDownSpeed = (deltaWifiRx * 1000) / intervalMs;
    wifiUpSpeed = (deltaWifiTx * 1000) / intervalMs;

    lastMobileRxBytes = nowMobileRxBytes;
    lastMobileTxBytes = nowMobileTxBytes;
    lastWifiRxBytes = nowWifiRxBytes;
    lastWifiTxBytes = nowWifiTxBytes;

    Logger.info("NetworkSpeedMonitor", "stop ...");
  }

  static NetworkSpeedMonitor instance;

  public static NetworkSpeedMonitor getInstance() {
    if (instance == null) {
      instance = new NetworkSpeedMonitor();
    }
    return instance;
  }

  private void startTimer() {
    // A second start while a timer exists is ignored. After stop the timer is null, so the next
    // start creates a fresh one.
    if (timer == null) {
      timer = new Timer();
      TimerTask task = new TimerTask() {
        @Override
        public void run() {
          // Sampling and the speed and text fields it updates run only on the main thread; the
          // Timer thread only posts the work.
          handler.post(new Runnable() {
            @Override
            public void run() {
              sampleTraffic(context);
              uploadSpeedText = formatSpeed(mobileUpSpeed + wifiUpSpeed);
              downloadSpeedText = formatSpeed(mobileDownSpeed + wifiDownSpeed);
              EventBus.getDefault().post(new PackageLabel(uploadSpeedText, downloadSpeedText));
            }
          });
        }
      };
      timer.scheduleAtFixedRate(task, 0, (long) intervalMs);
    }
  }

  private void initCounters() {
    lastMobileRxBytes = TrafficStats.getMobileRxBytes();
    lastMobileTxBytes = TrafficStats.getMobileTxBytes();
    lastWifiRxBytes = TrafficStats.getTotalRxBytes() - lastMobileRxBytes;
    lastWifiTxBytes = TrafficStats.getTotalTxBytes() - lastMobileTxBytes;
    lastTotalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
  }

  public void start() {
    startTimer();
  }

  public void attach(Context context) {
    this.context = context.getApplicationContext();
    initCounters();
  }

  public void stop() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  public String getUploadSpeedText() {
    return uploadSpeedText;
  }


  public String getDownloadSpeedText() {
    return downloadSpeedText;
  }

}
