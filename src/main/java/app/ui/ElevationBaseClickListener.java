/*
 * Saves the elevation-base dialog choices when action 0 (OK) is clicked and cancels the dialog for
 * any other action. The choices go into the dialog's settings object and the UserDefault
 * preferences before the dialog is dismissed.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.daldalio.tw.R;

public final class ElevationBaseClickListener implements View.OnClickListener {
    public final DisplaySettingsDialog dialog;
    public final int action;

    public ElevationBaseClickListener(DisplaySettingsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        DisplaySettingsDialog d = dialog;
        switch (action) {
            default: { d.dialog.cancel(); break; }
            case 0: {
                // The sea-level button gives altitudeMode 0; any other id, including -1 when no
                // button is checked, gives 1.
                d.settings.altitudeMode = ((RadioGroup) d.primaryView).getCheckedRadioButtonId() == R.id.ElevationBase_SeaLevel_RadioButton ? 0 : 1;
                d.settings.GPS_UseGeoid_CheckBox_Flag = ((CheckBox) d.panelContext).isChecked();

                d.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit().putInt("ElevationBase_Spinner1", d.settings.altitudeMode)
                    .putBoolean("GPS_UseGeoid_CheckBox", d.settings.GPS_UseGeoid_CheckBox_Flag).commit();

                d.dialog.dismiss();
                break;
            }
        }
    }
}
