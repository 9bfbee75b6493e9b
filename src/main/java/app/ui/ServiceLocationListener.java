/*
 * Forwards each location update it receives to the foreground service's broadcastLocation and
 * ignores provider enable, disable and status changes.
 */
package app.ui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.daldalio.tw.ForegroundService;

public final class ServiceLocationListener implements LocationListener {
    public final ForegroundService service;

    public ServiceLocationListener(ForegroundService service) {
        this.service = service;
    }

    @Override public final void onLocationChanged(Location location) {
        service.broadcastLocation(location);
    }
    /**
     * Provider state changes are not acted on; updates only resume when the platform delivers new
     * locations.
     */
    @Override public final void onProviderDisabled(String provider) { }
    @Override public final void onProviderEnabled(String provider) { }
    @Override public final void onStatusChanged(String provider, int status, Bundle extras) { }
}
