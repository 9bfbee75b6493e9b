/*
 * Counts down ten minutes and then clears the keep-screen-on flag of the main activity's window,
 * letting the display time out normally.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.WindowManager;

import com.daldalio.tw.MainActivity;

public final class ScreenTimeoutTimer extends CountDownTimer {
    public final MainActivity activity;

    public ScreenTimeoutTimer(MainActivity activity) {
        // 600000 ms in total (60 × 10 × 1000) with a tick every 10 s; the ticks do nothing.
        super(60 * 10 * 1000L, 10000L);
        this.activity = activity;
    }

    @Override public final void onTick(long millisUntilFinished) {
    }
    @Override public final void onFinish() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
