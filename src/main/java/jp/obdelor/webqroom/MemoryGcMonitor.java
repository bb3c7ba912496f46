/*
 * Runs a background loop that wakes every 2 seconds. At most once per 10 seconds, it forces
 * System.gc() when the system's available memory falls below its low-memory threshold times the
 * given factor. start replaces any running loop with a new one. stop cancels it with interruption,
 * which breaks the sleep and ends the loop.
 */
package jp.obdelor.webqroom;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

public class MemoryGcMonitor {
  private static final String TAG = MemoryGcMonitor.class.getSimpleName();

  private long lastGcTime;
  private double thresholdFactor;
  private BaseGameActivity activity;
  private GcCheckTask gcTask;

  public MemoryGcMonitor(final BaseGameActivity activity,
      final double thresholdFactor) {
    this.activity = activity;
    this.thresholdFactor = thresholdFactor;
  }

  private class GcCheckTask extends AsyncTask<Double, Void, Void> {
    @Override
    protected Void doInBackground(final Double... thresholdFactors) {
      return monitorMemory(thresholdFactors);
    }

    protected Void monitorMemory(final Double... thresholdFactors) {
      double thresholdFactor = thresholdFactors[0];

      ActivityManager manager = (ActivityManager) activity
          .getSystemService(Context.ACTIVITY_SERVICE);
      try {
        while (!isCancelled()) {
          long currentTime = System.currentTimeMillis();
          // 前回のGCから10秒以上経っていれば空きメモリを確認する
          if (currentTime - lastGcTime >= 10000) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(mi);
            // With a threshold of 64 MB and a factor of 1.5, GC runs once available memory falls
            // below 96 MB. A factor of 0 never triggers it.
            if (mi.availMem < mi.threshold * thresholdFactor) {
              System.gc();
              lastGcTime = System.currentTimeMillis();
            }
          }
          Thread.sleep(2000);
        }
      } catch (final InterruptedException ignore) {
      }
      return null;
    }
  }

  private void startTask() {
    cancelTask();
    gcTask = new GcCheckTask();
    // Off the serial executor: its endless loop would hold back every other AsyncTask.
    gcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thresholdFactor);
  }

  private void cancelTask() {
    if (gcTask != null) {
      gcTask.cancel(true);
      gcTask = null;
    }
  }

  public void stop() {
    cancelTask();
  }

  public void start() {
    startTask();
  }
}
