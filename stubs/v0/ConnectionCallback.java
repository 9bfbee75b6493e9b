// Stand-in for GoogleApiClient.ConnectionCallbacks.
package v0;

import android.os.Bundle;

public interface ConnectionCallback {
  void onConnected(Bundle connectionHint);

  void onConnectionSuspended(int cause);
}
