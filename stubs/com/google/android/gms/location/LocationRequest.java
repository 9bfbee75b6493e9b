// Stand-in for Google Play services' LocationRequest: the priority constants, the full
// constructor LocationRequest.create() inlines, and the R8 fields a = priority, b = interval,
// c = fastest interval, i = max update age that the callers read and write.
package com.google.android.gms.location;

import android.os.WorkSource;

public final class LocationRequest {

  public static final int PRIORITY_HIGH_ACCURACY = 100;
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
  public static final int PRIORITY_LOW_POWER = 104;
  public static final int PRIORITY_NO_POWER = 105;

  public int a;
  public long b;
  public long c;
  public long i;

  public LocationRequest(int priority, long interval, long fastestInterval, long maxUpdateDelay,
      long durationMillis, long expireAt, int maxUpdates, float minDistance,
      boolean waitForAccurateLocation, long maxUpdateAge, int granularity, int throttleBehavior,
      String moduleId, boolean bypass, WorkSource workSource, Object impersonation) {
    a = priority;
    b = interval;
    c = fastestInterval;
    i = maxUpdateAge;
  }
}
