// Stand-in for Google Play services' LocationRequest: the priority constants, the full
// constructor LocationRequest.create() inlines, the fields that the callers read and write, and
// the Builder.
package com.google.android.gms.location;

import android.os.WorkSource;

public final class LocationRequest {

  public static final int PRIORITY_HIGH_ACCURACY = 100;
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
  public static final int PRIORITY_LOW_POWER = 104;
  public static final int PRIORITY_NO_POWER = 105;

  public int priority;
  public long interval;
  public long fastestInterval;
  public long maxUpdateAge;

  public LocationRequest(int priority, long interval, long fastestInterval, long maxUpdateDelay,
      long durationMillis, long expireAt, int maxUpdates, float minDistance,
      boolean waitForAccurateLocation, long maxUpdateAge, int granularity, int throttleBehavior,
      String moduleId, boolean bypass, WorkSource workSource, Object impersonation) {
    // Only priority, interval, fastestInterval and maxUpdateAge are kept; the other arguments are
    // dropped, where the Play services class stores them all.
    this.priority = priority;
    this.interval = interval;
    this.fastestInterval = fastestInterval;
    this.maxUpdateAge = maxUpdateAge;
  }

  public static final class Builder {

    public final int priority;
    public boolean waitForAccurateLocation = true;
    public long interval = 3600000;
    public long fastest = -1;

    public Builder(int priority) {
      this.priority = priority;
    }

    public Builder setMinUpdateIntervalMillis(long fastestMs) {
      fastest = fastestMs;
      return this;
    }

    public Builder setIntervalMillis(long intervalMs) {
      interval = intervalMs;
      return this;
    }

    public LocationRequest build() {
      return new LocationRequest(priority, interval, fastest < 0 ? interval / 6 : fastest, 0,
          Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0, waitForAccurateLocation, interval,
          0, 0, null, false, new WorkSource(), null);
    }
  }
}
