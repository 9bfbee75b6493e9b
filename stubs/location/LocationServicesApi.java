// Stand-in for Google Play services' LocationServices (R8 name k1.c_2): api = LocationServices.API.
package location;

import api.Api;

import builder.ClientBuilder;

public final class LocationServicesApi {
  public static final Api api = new Api(new ClientBuilder());
}
