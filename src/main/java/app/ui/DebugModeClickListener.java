/*
 * Handles the OK and Cancel buttons of the debug-mode dialog, choosing the behaviour by the action
 * code fixed at construction. Action 0 copies the four check box states into the shared
 * application globals, saves them to the UserDefault preferences and dismisses the dialog; any
 * other action cancels it.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.daldalio.tw.GlobalVariable;

public final class DebugModeClickListener implements View.OnClickListener {
    public final DebugModeDialog dialog;
    public final int action;

    public DebugModeClickListener(DebugModeDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        // Action 0 is the OK path; every other value, such as the 1 the dialog passes for Cancel,
        // falls to the default branch and only cancels.
        switch (action) {
            default: { dialog.dialog.cancel(); break; }
            case 0: {
                DebugModeDialog d = dialog;
                GlobalVariable g = d.globals;

                g.debugModeBasic = d.basicCheckBox.isChecked();
                g.debugModePoint = d.pointCheckBox.isChecked();
                // The level and other fields are typed as View, so they are cast here; the
                // debug-mode constructor fills both with check boxes.
                g.debugModeLevel = ((CheckBox) d.levelCheckBox).isChecked();
                g.debugModeOther = ((CheckBox) d.otherCheckBox).isChecked();

                // The globals are updated before saving, so the live flags and the stored flags
                // hold the same values; commit writes synchronously before the dialog is
                // dismissed.
                d.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("DebugMode_Basic_bool",g.debugModeBasic)
                    .putBoolean("DebugMode_Point_bool",g.debugModePoint)
                    .putBoolean("DebugMode_Level_bool",g.debugModeLevel)
                    .putBoolean("DebugMode_Other_bool",g.debugModeOther).commit();

                d.dialog.dismiss();
                break;
            }
        }
    }
}
