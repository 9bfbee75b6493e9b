// Stand-in for Google Play services' Api.AbstractClientBuilder: builds an (inert) client.
package builder;

import android.content.Context;
import android.os.Looper;

import apiclient.ClientCallbacks;

import common.Client;
import common.ClientSettings;

public final class ClientBuilder {

  public Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
      ClientCallbacks connectionCallbacks, ClientCallbacks failureListener) {
    // Every argument is ignored.
    return new Client();
  }
}
