/*
 * Validates and saves the minimum and maximum distances entered in the distance-range dialog. For
 * action 0 it parses both fields as floats, checks their ranges, orders them, writes them to
 * GlobalVariable and the UserDefault preferences, flags the PeakView data for refresh and
 * dismisses the dialog; any other action cancels. Each failed check marks the offending field with
 * an error and leaves the dialog open.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

public final class DistanceRangeClickListener implements View.OnClickListener {
    public final SettingsDialog dialog;
    public final int action;

    public DistanceRangeClickListener(SettingsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        SettingsDialog d = dialog;
        switch (action) {
            case 0: {
                float min, max;

                // Both fields are parsed in one try, so a bad value in either, including an empty
                // field, marks both fields with the same error.
                try {
                    min = Float.valueOf(((EditText) d.firstInput).getText().toString());
                    max = Float.valueOf(((EditText) d.secondInput).getText().toString());
                } catch (NumberFormatException e) {
                    ((EditText) d.secondInput).setError(d.resources.getString(R.string.ErrorMsg_NonFloat));
                    ((EditText) d.firstInput).setError(d.resources.getString(R.string.ErrorMsg_NonFloat));
                    return;
                }

                // min may be 0 but must stay below 500, and max must be above 0 and at most 500;
                // for example, min 500 with max 10 fails here even though swapping would give a
                // valid pair.
                if ((min < 0.0f) || (min >= 500.0f)) {
                    ((EditText) d.firstInput).setError(d.resources.getString(R.string.Setting_DistanceRange_MinError));
                    return;
                }
                if ((max <= 0.0f) || (max > 500.0f)) {
                    ((EditText) d.secondInput).setError(d.resources.getString(R.string.Setting_DistanceRange_MaxError));
                    return;
                }
                // Equal values would give an empty range, so they are rejected on both fields.
                if (min == max) {
                    ((EditText) d.secondInput).setError(d.resources.getString(R.string.Setting_DistanceRange_ErrorRange));
                    ((EditText) d.firstInput).setError(d.resources.getString(R.string.Setting_DistanceRange_ErrorRange));
                    return;
                }

                // Reversed entries are swapped instead of rejected: min 300 with max 50 is stored
                // as 50 and 300.
                if (min > max) {
                    float tmp = max;
                    max = min;
                    min = tmp;
                }

                GlobalVariable g = d.globals;
                g.distanceMin = min;
                g.distanceMax = max;
                // The live limit starts at the new maximum, as after loadSettings.
                g.distanceLimit = g.distanceMax;

                // Only the two bounds are stored; distanceLimit is set from the maximum above
                // rather than persisted.
                d.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit().putFloat("Distance_Min", g.distanceMin)
                    .putFloat("Distance_Max", g.distanceMax).commit();
                ((PeakView) d.alternateView).peakData.needsRefresh = true;
                d.dialog.dismiss();
                return;
            }
            default: d.dialog.cancel();
        }
    }
}
