// Stand-in for GoogleApiClient as GoogleApiClient.Builder.build() makes it. connect() reports the
// connection to the connection callbacks on the client's looper; enqueue() returns the call.
package apiclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import auth.SignInClientBuilder;

import availability.ApiAvailability;

import common.ClientSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import playservices.PendingSettingsCall;

public final class ApiClientImpl {

  public final Context context;
  public final Looper looper;
  public final ArrayList connectionCallbacks;

  public ApiClientImpl(Context context, ReentrantLock lock, Looper looper, ClientSettings settings,
      ApiAvailability availability, SignInClientBuilder signInBuilder, Map apis,
      ArrayList connectionCallbacks, ArrayList failureListeners, Map clients, int autoManageId,
      int signInMode, ArrayList clientCallbacks) {
    this.context = context;
    this.looper = looper;
    this.connectionCallbacks = connectionCallbacks;
  }

  /** None of the stand-in clients needs sign-in, which is sign-in mode 3. */
  public static int selectSignInMode(Collection clients, boolean allowSignIn) {
    return 3;
  }

  public void connect() {
    // Always reports onConnected with a null hint on the next looper turn; the failure listeners
    // that the library can call are never called.
    new Handler(looper).post(() -> {
      for (Object callback : connectionCallbacks) {
        ((com.google.android.gms.common.api.ConnectionCallbacks) callback).onConnected(null);
      }
    });
  }

  public PendingSettingsCall enqueue(PendingSettingsCall call) {
    return call;
  }
}
