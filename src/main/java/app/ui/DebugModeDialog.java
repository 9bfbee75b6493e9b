/*
 * Builds one of two settings dialogs around a supplied Dialog and keeps the widgets that its
 * button listeners read. The constructor taking a PeakView sets mode 1 and lays out the
 * visible-point dialog with two check boxes and a priority spinner; the three-argument constructor
 * sets mode 0 and lays out the debug-mode dialog with four check boxes. populate loads the
 * matching values from the application-wide GlobalVariable into those widgets and shows the
 * dialog, so it runs after construction whenever the dialog is opened. The OK and Cancel listeners
 * receive this object and read its fields on click.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

public final class DebugModeDialog {
    public final Dialog dialog;
    public final Activity activity;
    public final Resources resources;
    public final GlobalVariable globals;
    public final View.OnClickListener okListener, cancelListener;
    public final Button okButton, cancelButton;
    /**
     * Holds a Spinner in mode 1 and a CheckBox in mode 0, so every use casts it according to mode.
     */
    public final View levelCheckBox;
    public final CheckBox basicCheckBox, pointCheckBox;
    /**
     * Holds the supplied PeakView in mode 1 and a CheckBox in mode 0.
     */
    public final View otherCheckBox;
    /**
     * Selects the populate branch: 0 for the debug-mode layout, 1 for the visible-point layout.
     */
    public final int mode;

    public DebugModeDialog(Dialog dialog, Context context, Activity activity, PeakView alternateView) {
        this.mode = 1;

        // Action 0 is wired to OK and action 1 to Cancel, matching the listener's own action
        // switch.
        this.okListener = new InvisiblePointClickListener(this, 0);
        this.cancelListener = new InvisiblePointClickListener(this, 1);

        this.dialog = dialog;
        this.activity = activity;
        this.otherCheckBox = alternateView;
        this.resources = context.getResources();
        // The application context is cast to GlobalVariable, so the app's Application object must
        // be of that type or this throws ClassCastException.
        this.globals = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_VisiblePoint));
        dialog.setCancelable(true);
        // setContentView must come before the findViewById calls, which look up views only in the
        // current layout.
        dialog.setContentView(R.layout.dialog_visiblepoint);
        this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.basicCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_InvisiblePoint_CheckBox);
        this.pointCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_SmartDetermination_CheckBox);

        // The spinner entries come from a string array resource and use the same item layout for
        // both the closed view and the dropdown.
        this.levelCheckBox = (Spinner) dialog.findViewById(R.id.Dlg_PointPriority_Spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.Array_PointPriority_Spinner, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) this.levelCheckBox).setAdapter(spinnerAdapter);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    public DebugModeDialog(Dialog dialog, Context context, Activity activity) {
        this.mode = 0;

        // DebugModeClickListener reads this dialog's fields only inside onClick, so creating it
        // before the fields are assigned leaves nothing read too early.
        this.okListener = new DebugModeClickListener(this, 0);
        this.cancelListener = new DebugModeClickListener(this, 1);

        this.dialog = dialog;
        this.activity = activity;
        this.resources = context.getResources();
        this.globals = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_DebugMode));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_debugmode);
        this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.basicCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Basic_CheckBox);
        this.pointCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Point_CheckBox);
        this.levelCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Level_CheckBox);
        this.otherCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DebugMode_Other_CheckBox);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * Mode 0 shows the four debug flags; any other mode, here 1, shows invisible point, smart
     * determination and the priority selection.
     */
    public final void populate() {
        switch (mode) {
            default: {
                basicCheckBox.setChecked(globals.invisiblePoint);
                pointCheckBox.setChecked(globals.smartDetermination);
                ((Spinner) levelCheckBox).setSelection(globals.priorityMode);
                break;
            }
            case 0: {
                basicCheckBox.setChecked(globals.debugModeBasic);
                pointCheckBox.setChecked(globals.debugModePoint);
                ((CheckBox) levelCheckBox).setChecked(globals.debugModeLevel);
                ((CheckBox) otherCheckBox).setChecked(globals.debugModeOther);
                break;
            }
        }
        // show runs after the widgets are filled, so the dialog opens with the current values.
        dialog.show();
    }
}
