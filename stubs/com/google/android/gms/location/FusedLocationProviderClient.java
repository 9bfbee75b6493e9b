// Stand-in for Google Play services' FusedLocationProviderClient, handing on to
// android.location.LocationManager.
// The request's priority picks the providers: high accuracy GPS and network, balanced and low
// power the network (GPS where there is no network provider), no power the passive provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.ui.ServiceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.android.gms.common.api.GoogleApi;

public final class FusedLocationProviderClient extends GoogleApi {

  /** The getLastLocation remote call; GoogleApi recognises it by its method key. */
  public static final Object GET_LAST_LOCATION = new Object();

  private final HashMap<ServiceHolder, LocationListener> listeners = new HashMap<>();

  public FusedLocationProviderClient(Context context) {
    super(context);
  }

  public void requestLocationUpdates(LocationRequest request, ServiceHolder callback, Looper looper) {
    // A new request for the same callback replaces the old one.
    removeLocationUpdates(callback);
    LocationListener listener = location -> callback.service.broadcastLocation(location);
    List<String> all = manager.getAllProviders();
    List<String> providers = new ArrayList<>();
    switch (request.priority) {
      case LocationRequest.PRIORITY_HIGH_ACCURACY:
        providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        break;
      case LocationRequest.PRIORITY_NO_POWER:
        providers.add(LocationManager.PASSIVE_PROVIDER);
        break;
      default:
        providers.add(all.contains(LocationManager.NETWORK_PROVIDER)
            ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
    }
    listeners.put(callback, listener);
    for (String provider : providers) {
      if (all.contains(provider)) {
        // Only request.interval reaches LocationManager, with a minimum distance of 0;
        // fastestInterval is ignored here, while the Play services client limits delivery by it.
        manager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
      }
    }
  }

  public void removeLocationUpdates(ServiceHolder callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      manager.removeUpdates(listener);
    }
  }
}
