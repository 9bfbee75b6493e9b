/*
 * run() dispatches on code. Codes 9 and 10 cast target to a seek-bar listener or a view and touch
 * the UI, so they must run on the main thread. Every other code runs target as a Runnable, so each
 * code must be paired with a target of the matching type.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.daldalio.tw.R;

/**
 * The app's small runnables: a plain wrapper (NamedThreadFactory), and by code 9 hiding the
 * distance label 2 s after the seek bar is released, 10 the hint that the compass gives no data.
 */
public final class AppRunnable implements Runnable {
  public final int code;
  public final Object target;

  /**
   * Code 0 falls through to the default branch, so the wrapped runnable simply runs.
   */
  public AppRunnable(Runnable runnable) {
    this.code = 0;
    this.target = runnable;
  }

  public AppRunnable(int code, Object target) {
    this.code = code;
    this.target = target;
  }

  @Override
  public void run() {
    switch (code) {
      case 9:
        ((DistanceSeekBarListener) target).activity.distanceLabel.setVisibility(View.INVISIBLE);
        return;
      case 10:
        PeakView view = (PeakView) target;
        Toast.makeText(view.context, R.string.Msg_Compass_NoData, Toast.LENGTH_LONG).show();
        return;
      default:
        ((Runnable) target).run();
    }
  }
}
