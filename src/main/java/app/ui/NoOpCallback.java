/*
 * Receives Google Play services connection failures and ignores them, so a failed connection gets
 * no reaction here.
 */
package app.ui;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.OnConnectionFailedListener;

public final class NoOpCallback implements OnConnectionFailedListener {
    @Override public final void onConnectionFailed(ConnectionResult status) { }
}
