/*
 * Copies each location fix from a local broadcast into the PeakView. It also stamps the activity's
 * lastUpdateTime, which PeriodicTask code 1 compares against foreverTimeOut to decide when updates
 * have gone stale.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.daldalio.tw.MainActivity;

/**
 * Receives the service's local location broadcasts and hands each fix to the screen. The service
 * also broadcasts a missing last known fix as null, which changes nothing here. PeakView moves the
 * location status (GlobalVariable.loadStage) on once it sees hasFix.
 */
public final class LocationReceiver extends BroadcastReceiver {
   public final MainActivity activity;

   public LocationReceiver(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Location location = (Location) intent.getParcelableExtra("com.daldalio.tw.location");
      if (location == null) {
         return;
      }
      // Stamped before the peakView check, so the stale-fix timeout restarts even when no view
      // exists.
      activity.lastUpdateTime = System.currentTimeMillis();
      // Without a camera setupCamera never builds the view, so there is nothing to show it on.
      PeakView peakView = activity.peakView;
      if (peakView != null) {
         peakView.location = location;
         // lastLocation is seeded only from the first fix; this receiver leaves it alone for later
         // fixes.
         if (peakView.lastLocation == null) {
            peakView.lastLocation = location;
         }
         peakView.hasFix = true;
      }
   }
}
