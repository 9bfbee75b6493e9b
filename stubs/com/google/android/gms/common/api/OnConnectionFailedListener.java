// Stand-in for GoogleApiClient.OnConnectionFailedListener.
package com.google.android.gms.common.api;

public interface OnConnectionFailedListener {
  void onConnectionFailed(com.google.android.gms.common.ConnectionResult status);
}
