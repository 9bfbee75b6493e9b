/*
 * The service given to the constructor receives every result through broadcastLocation; the cast
 * lets a null result through and throws ClassCastException for any other non-Location result.
 */
package callbacks;

import android.location.Location;

import com.daldalio.tw.ForegroundService;

/**
 * Success listener of the fused client's last-location call: the fix, or null when there is none,
 * is broadcast like any other. The int is not read.
 */
public final class ServiceCallback {
  public final int variant;
  public final ForegroundService service;

  public ServiceCallback(int variant, ForegroundService service) {
    this.variant = variant;
    this.service = service;
  }

  public final void onSuccess(Object result) {
    service.broadcastLocation((Location) result);
  }
}
