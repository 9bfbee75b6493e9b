// Stand-in for Google Play services' LocationRequest.Builder under its R8 names:
// b_2(priority), g = wait for accurate location, c(fastest interval), b(interval), a() = build.
package k1;

import com.google.android.gms.location.LocationRequest;

import android.os.WorkSource;

public final class b_2 {

  public final int priority;
  public boolean g = true;
  public long interval = 3600000;
  public long fastest = -1;

  public b_2(int priority) {
    this.priority = priority;
  }

  public b_2 c(long fastestMs) {
    fastest = fastestMs;
    return this;
  }

  public b_2 b(long intervalMs) {
    interval = intervalMs;
    return this;
  }

  public LocationRequest a() {
    return new LocationRequest(priority, interval, fastest < 0 ? interval / 6 : fastest, 0,
        Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0, g, interval, 0, 0, null, false,
        new WorkSource(), null);
  }
}
