/*
 * Builds one of three settings dialogs, picked by mode, and holds the widgets that its OK and
 * Cancel listeners read. Mode 1 (the PeakView constructor) edits the distance range, mode 2 edits
 * the unit system through a radio group, and other modes passed to the second constructor edit the
 * camera visible angles. The generic fields change meaning with the mode: firstInput and
 * secondInput are the two EditTexts or the radio group and metric button, and alternateView is the
 * PeakView, the Context or the imperial button. populate loads the current values from
 * GlobalVariable and shows the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

public final class SettingsDialog {
    public final Dialog dialog;
    public final Activity activity;
    public final Resources resources;
    public final GlobalVariable globals;
    public final View.OnClickListener okListener, cancelListener;
    /**
     * Typed as Object because it holds a PeakView, a Context used for toasts, or a RadioButton
     * depending on mode; users cast it.
     */
    public final Object alternateView;
    public final Button okButton, cancelButton;
    public final View firstInput;
    /**
     * Declared as TextView so it can hold either an EditText or a RadioButton, both of which are
     * TextView subclasses.
     */
    public final TextView secondInput;
    /**
     * 1 for the distance range, 2 for the unit type, 0 for the visible angles.
     */
    public final int mode;

    public SettingsDialog(Dialog dialog, Context context, Activity activity, PeakView alternateView) {
        this.mode = 1;

        this.okListener = new DistanceRangeClickListener(this, 0);
        this.cancelListener = new DistanceRangeClickListener(this, 1);

        this.dialog = dialog;
        this.activity = activity;
        this.alternateView = alternateView;
        this.resources = context.getResources();
        this.globals = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Distance));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_distancerange);

        this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.firstInput = (EditText) dialog.findViewById(R.id.Dlg_Distance_Min_EditText);
        this.secondInput = (EditText) dialog.findViewById(R.id.Dlg_Distance_Max_EditText);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * Any mode other than 2 builds the visible-angle dialog; each branch assigns every final field
     * because Java requires each one to be set exactly once on every path.
     */
    public SettingsDialog(Dialog dialog, Context context, Activity activity, int mode) {
        this.mode = mode;

        if (mode != 2) {
            this.okListener = new VisibleAngleClickListener(this, 0);
            this.cancelListener = new VisibleAngleClickListener(this, 1);

            this.dialog = dialog;
            this.activity = activity;
            // The Context is kept in alternateView so VisibleAngleClickListener can show toasts
            // with it.
            this.alternateView = context;
            this.resources = context.getResources();
            this.globals = (GlobalVariable) context.getApplicationContext();

            dialog.setTitle(resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_cameravisibleangle);
            this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
            this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
            this.firstInput = (EditText) dialog.findViewById(R.id.Dlg_VisibleAngle_Horizontal_EditText);
            this.secondInput = (EditText) dialog.findViewById(R.id.Dlg_VisibleAngle_Vertical_EditText);

            okButton.setOnClickListener(okListener);
            cancelButton.setOnClickListener(cancelListener);
        } else {
            this.okListener = new UnitFormatClickListener(this, 0);
            this.cancelListener = new UnitFormatClickListener(this, 1);

            this.dialog = dialog;
            this.activity = activity;
            this.resources = context.getResources();
            this.globals = (GlobalVariable) context.getApplicationContext();

            dialog.setTitle(resources.getString(R.string.Setting_Format_UnitType));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_format_unittype);
            this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
            this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
            // In the unit-type layout the radio group and metric button take the two input fields,
            // and the imperial button takes alternateView.
            this.firstInput = (RadioGroup) dialog.findViewById(R.id.UnitType_RadioGroup);
            this.secondInput = (RadioButton) dialog.findViewById(R.id.UnitType_Metric_RadioButton);
            this.alternateView = (RadioButton) dialog.findViewById(R.id.UnitType_Imperial_RadioButton);

            okButton.setOnClickListener(okListener);
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    public final void populate() {
        switch (mode) {
            // unitSystem 0 checks the metric button; any other value, such as 1, checks the
            // imperial button.
            default: {
                ((RadioButton) (globals.unitSystem == 0 ? secondInput : alternateView)).setChecked(true);
                break;
            }
            // The stored floats are shown through String.valueOf, so 2.5f appears as "2.5" and a
            // whole value such as 10f appears as "10.0".
            case 1: {
                ((EditText) firstInput).setText(String.valueOf(globals.distanceMin));
                ((EditText) secondInput).setText(String.valueOf(globals.distanceMax));
                break;
            }
            case 0: {
                ((EditText) firstInput).setText(String.valueOf(globals.visibleAngleHorizontal));
                ((EditText) secondInput).setText(String.valueOf(globals.visibleAngleVertical));
                break;
            }
        }
        // show runs after the fields are filled, so the dialog opens with the current values.
        dialog.show();
    }
}
