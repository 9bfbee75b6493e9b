// Stand-in for Google Play services' GoogleApi: doCall(kind, call) runs a call and returns
// its Task. The only call made is getLastLocation (method key 2414), answered here from
// android.location.LocationManager with the newest last known fix of the enabled providers.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

public class GoogleApi {

  public final Context context;
  public final LocationManager manager;

  public GoogleApi(Context context) {
    this.context = context.getApplicationContext();
    this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public Task doCall(int kind, TaskApiCall call) {
    Task task = new Task();
    // Any other method key gets a task with no result set, and kind is ignored, whereas the
    // library sends every call on to Google Play services.
    if (call.methodKey == 2414) {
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
