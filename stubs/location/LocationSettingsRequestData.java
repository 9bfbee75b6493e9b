// Stand-in for Google Play services' LocationSettingsRequest: the requests to check.
package location;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationSettingsRequestData {

  public final ArrayList<LocationRequest> requests;
  public final boolean alwaysShow;
  public final boolean needBle;

  public LocationSettingsRequestData(ArrayList<LocationRequest> requests, boolean alwaysShow,
      boolean needBle) {
    this.requests = requests;
    this.alwaysShow = alwaysShow;
    this.needBle = needBle;
  }
}
