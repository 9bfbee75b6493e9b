package app.ui;

import com.daldalio.tw.MainActivity;

/**
 * Serves as the API callback while holding the activity reference.
 */
public final class ActivityHolder implements v0.ApiCallback {
    public final MainActivity activity;

    public ActivityHolder(MainActivity a) {
        this.activity = a;
    }
}
