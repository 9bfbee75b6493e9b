// Stand-in for GoogleApiClient.OnConnectionFailedListener.
package v0;

public interface ConnectionFailureListener {
  void onConnectionFailed(u0.ConnectionStatus status);
}
