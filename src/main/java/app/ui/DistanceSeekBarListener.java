package app.ui;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

/**
 * Seek-bar listener that sets the upper bound of the displayed distance range.
 */
public final class DistanceSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    /** Parent activity; field accesses are routed through this. */
    public final MainActivity activity;

    public DistanceSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Interpolates the upper distance bound linearly between the minimum and
     * maximum distance and keeps it strictly above the minimum, then shows the
     * resulting range in the label.
     */
    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // The label is made visible on every change as well, not only when tracking starts.
        MainActivity m = activity;
        if (m.distanceLabel.getVisibility() != android.view.View.VISIBLE) {
            m.distanceLabel.setVisibility(android.view.View.VISIBLE);
        }
        GlobalVariable gv = m.globalVariable;
        float span = gv.distanceMax - gv.distanceMin;
        // Progress is treated as a percentage of the span. For example, min 0, max 200 and
        // progress 50 give a limit of 100.
        gv.distanceLimit = (span * progress) / 100.0f + gv.distanceMin;
        // At progress 0 the limit would equal the minimum. It is raised by 1 so the range never
        // becomes empty.
        if (gv.distanceLimit <= gv.distanceMin) {
            gv.distanceLimit = gv.distanceMin + 1.0f;
        }
        m.distanceLabel.setText(
                m.getString(R.string.Display_DistanceRange)
                        + m.globalVariable.distanceMin
                        + " - "
                        + m.globalVariable.distanceLimit);
    }

    /** Shows the distance label while the user drags the seek bar. */
    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        activity.distanceLabel.setVisibility(android.view.View.VISIBLE);
    }

    /** Posts a delayed action 2 s after the user releases the seek bar. */
    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        android.os.Handler handler = new android.os.Handler();
        // new Handler() binds to the looper of the calling thread, here the UI thread, and the
        // runnable runs 2000 ms after release.
        handler.postDelayed(new AppRunnable(9, this), 2000L);
    }
}
