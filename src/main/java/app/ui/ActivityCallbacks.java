/*
 * Reacts to Google Play services connection events for the main activity: a successful connection
 * does nothing, while a suspension asks the activity's API client to connect again.
 */
package app.ui;

import android.os.Bundle;

import com.google.android.gms.common.api.ConnectionCallbacks;
import com.daldalio.tw.MainActivity;

public final class ActivityCallbacks implements ConnectionCallbacks {
    public final MainActivity activity;

    public ActivityCallbacks(MainActivity a) {
        this.activity = a;
    }

    @Override public final void onConnected(Bundle b) {
    }
    @Override public final void onConnectionSuspended(int i) {
        activity.mApiClient.connect();
    }
}
