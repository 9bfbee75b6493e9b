/*
 * Runs one of two periodic checks on a Timer thread, chosen by code. One watches for a known
 * position with no loaded tile, the other for a location fix that has gone stale. Both read state
 * written on other threads, namely PeakView's fields and the activity's lastUpdateTime.
 */
package app.ui;

import android.content.Intent;

import com.daldalio.tw.ForegroundService;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;

import java.util.TimerTask;

/**
 * The activity's two timer jobs; they run on the Timer thread, so UI work goes through
 * mainHandler.
 *
 * <ul>
 *   <li>{@code 0} (every 20 s) - with a known position, no prompt up and no tile found for
 *       the position, lock the peak data and post the geo-data prompt.</li>
 *   <li>{@code 1} (every 5 s) - when no fix arrived for foreverTimeOut seconds (an hour on
 *       screen, 3 minutes after onPause, when the receiver is gone), stop the service's updates
 *       once; the next onStart binds and requests them again.</li>
 * </ul>
 */
public final class PeriodicTask extends TimerTask {
   public final MainActivity activity;
   public final int code;

   public PeriodicTask(MainActivity activity, int code) {
      this.activity = activity;
      this.code = code;
   }

   @Override
   public final void run() {
      MainActivity a = activity;
      switch (code) {
      case 0: {
         PeakView pv = a.peakView;
         GlobalVariable g = a.globalVariable;
         // Example: a fix with loadStage 2, unlocked peak data and no current tile posts the
         // prompt. Setting locked before the post keeps the next 20 s run from posting a second
         // one.
         if (pv != null && ((pv.hasFix && g.loadStage > 0) || g.UserSetGPS) && !pv.peakData.locked && !pv.peakData.currentTileFound) {
            // The prompt's buttons clear the lock again.
            pv.peakData.locked = true;
            a.mainHandler.post(new GeoPromptRunnable(a, pv.peakData.tilesFound));
         }
         return;
      }
      default:
         if (a.lastUpdateTime > 0 && System.currentTimeMillis() - a.lastUpdateTime > a.foreverTimeOut * 1000L) {
            // Zeroing lastUpdateTime disarms the check until the next fix stamps it. Example: with
            // foreverTimeOut 180, the stop fires once more than 180000 ms pass without a fix.
            a.lastUpdateTime = 0;
            a.startService(new Intent(a, ForegroundService.class).putExtra("com.daldalio.tw.started_from_notification", true));
         }
      }
   }
}
