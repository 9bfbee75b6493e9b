/*
 * Bound to a mode-3 DisplaySettingsDialog, whose primaryView must be the format RadioGroup. OK
 * writes the chosen format to the shared global and to the private preferences, so both agree
 * before the dialog closes.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.daldalio.tw.R;

/**
 * Action 0 saves the GPS coordinate format; any other action cancels the dialog.
 */
public final class GpsFormatClickListener implements View.OnClickListener {
    public final DisplaySettingsDialog dialog;
    public final int action;

    public GpsFormatClickListener(DisplaySettingsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        DisplaySettingsDialog d = dialog;
        switch (action) {
            // cancel, unlike dismiss, also fires any cancel listener set on the dialog; nothing is
            // saved.
            default: { d.dialog.cancel(); break; }
            case 0: {
                // Decimal maps to 0 and degrees/decimal minutes to 1. Any other button maps to 2,
                // degrees, minutes and seconds.
                int checked = ((RadioGroup) d.primaryView).getCheckedRadioButtonId();
                d.settings.coordFormat = checked == R.id.GPSFormat_Decimal_RadioButton ? 0
                        : checked == R.id.GPSFormat_DegMin_RadioButton ? 1 : 2;

                // commit() writes synchronously before the dismiss.
                d.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit().putInt("GPS_Format_Spinner1", d.settings.coordFormat).commit();

                d.dialog.dismiss();
                break;
            }
        }
    }
}
