package app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.daldalio.tw.ForegroundService;
import com.daldalio.tw.MainActivity;

public final class MainServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The cast assumes the service returns a ServiceBinder from the same process.
     */
    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
        ForegroundService fs = ((ServiceBinder) service).service;
        activity.myService = fs;
        // mBound is set even when the binder carries no service, but location is requested
        // only for a non-null service.
        activity.mBound = true;
        if (fs != null) {
            fs.requestLocation();
        }
    }

    /**
     * Clears the reference, so callers must check mBound before using the service.
     */
    @Override public final void onServiceDisconnected(ComponentName className) {
        activity.myService = null;
        activity.mBound = false;
    }
}
