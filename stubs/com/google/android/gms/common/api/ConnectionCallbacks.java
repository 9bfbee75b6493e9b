// Stand-in for GoogleApiClient.ConnectionCallbacks.
package com.google.android.gms.common.api;

import android.os.Bundle;

/**
 * Lacks the real interface's CAUSE_SERVICE_DISCONNECTED and CAUSE_NETWORK_LOST constants.
 */
public interface ConnectionCallbacks {
  void onConnected(Bundle connectionHint);

  void onConnectionSuspended(int cause);
}
