// Stand-in for the PendingResult of SettingsApi.checkLocationSettings. The check is made with
// android.location.LocationManager: the settings do for the requests when GPS or network
// location is on (status 0); otherwise, as no Play services dialog can change them here, the
// status is 8502 (SETTINGS_CHANGE_UNAVAILABLE). The status goes to the result callback on the
// client's looper.
package playservices;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import apiclient.ApiClientImpl;

import location.LocationSettingsRequestData;

public final class PendingSettingsCall {

  public static final int SUCCESS = 0;
  public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

  public final ApiClientImpl client;
  public final LocationSettingsRequestData request;

  public PendingSettingsCall(ApiClientImpl client, LocationSettingsRequestData request) {
    this.client = client;
    this.request = request;
  }

  public void setResultCallback(com.google.android.gms.common.api.ResultCallback callback) {
    LocationManager manager =
        (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    // The request field is ignored here, unlike Play services, which checks settings against the
    // requests it carries.
    boolean usable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    Integer status = usable ? SUCCESS : SETTINGS_CHANGE_UNAVAILABLE;
    // The callback gets a bare Integer, where Play services passes a result object.
    new Handler(client.looper).post(() -> callback.onResult(status));
  }
}
