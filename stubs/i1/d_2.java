// Stand-in for Google Play services' FusedLocationProviderClient (R8 name i1.d_2), handing on to
// android.location.LocationManager: e() = requestLocationUpdates, d() = removeLocationUpdates.
// The request's priority picks the providers: high accuracy GPS and network, balanced and low
// power the network (GPS where there is no network provider), no power the passive provider.
package i1;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.ui.ServiceHolder;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import v0.h_2;

public final class d_2 extends h_2 {

  private final HashMap<ServiceHolder, LocationListener> listeners = new HashMap<>();

  public d_2(Context context) {
    super(context);
  }

  public void e(LocationRequest request, ServiceHolder callback, Looper looper) {
    // A new request for the same callback replaces the old one.
    d(callback);
    LocationListener listener = location -> callback.service.broadcastLocation(location);
    List<String> all = manager.getAllProviders();
    List<String> providers = new ArrayList<>();
    switch (request.a) {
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
        manager.requestLocationUpdates(provider, request.b, 0, listener, looper);
      }
    }
  }

  public void d(ServiceHolder callback) {
    LocationListener listener = listeners.remove(callback);
    if (listener != null) {
      manager.removeUpdates(listener);
    }
  }
}
