// Stand-in for GoogleApiClient's per-API connection callbacks and failure listener.
package apiclient;

import api.Api;

public final class ClientCallbacks {

  public final Api api;
  public final boolean optional;

  public ClientCallbacks(Api api, boolean optional) {
    this.api = api;
    this.optional = optional;
  }
}
