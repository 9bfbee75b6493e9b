// Stand-in for Google Play services' GoogleApi (R8 name v0.h_2): c(kind, call) runs a call and
// returns its Task. The only call made is getLastLocation (method key 2414), answered here from
// android.location.LocationManager with the newest last known fix of the enabled providers.
package v0;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import q1.j_2;
import w0.p_2;

public class h_2 {

  public final Context context;
  public final LocationManager manager;

  public h_2(Context context) {
    this.context = context.getApplicationContext();
    this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public j_2 c(int kind, p_2 call) {
    j_2 task = new j_2();
    if (call.c == 2414) {
      Location newest = null;
      for (String provider : manager.getProviders(true)) {
        Location location = manager.getLastKnownLocation(provider);
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      }
      // No last known fix completes the task with null.
      task.setResult(newest);
    }
    return task;
  }
}
