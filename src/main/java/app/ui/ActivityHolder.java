/*
 * Keeps the main activity, given through the constructor, as its only state under the
 * ResultCallback type.
 */
package app.ui;

import com.daldalio.tw.MainActivity;
import com.google.android.gms.common.api.ResultCallback;

public final class ActivityHolder implements ResultCallback {
    public final MainActivity activity;

    public ActivityHolder(MainActivity a) {
        this.activity = a;
    }
}
