// Stand-in for Google Play services' Api: the client builder and the key under
// which the built client is kept.
package api;

import builder.ClientBuilder;

public final class Api {

  public final ClientBuilder clientBuilder;
  public final Object clientKey = new Object();

  public Api(ClientBuilder clientBuilder) {
    this.clientBuilder = clientBuilder;
  }
}
