// Stand-in for Google Play services' LocationServices: api = LocationServices.API.
package location;

import api.Api;

import builder.ClientBuilder;

public final class LocationServicesApi {
  public static final Api api = new Api(new ClientBuilder());
}
