/*
 * Builds and shows either the point level settings dialog (mode 0) or the map settings dialog
 * (mode 1) from one class. Each constructor sets the mode, creates the OK and cancel listeners
 * with this instance, puts its layout into the given Dialog, looks up every view field and wires
 * the buttons. refreshAndShow then copies the current GlobalVariable values into the widgets and
 * shows the dialog. The listeners hold this instance, so they reach the same widgets and globals
 * afterwards. The view fields are final and set only in the constructors, so a dialog's layout
 * cannot change after construction.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

/**
 * One class backs two dialogs. `mode` fixes the layout, the listeners, and which widget type each
 * view field holds.
 */
public final class LevelAndMapDialog {
    public final Context context;
    public final Dialog dialog;
    public final Activity activity;
    public final Resources resources;
    /**
     * The application object cast to GlobalVariable; every value shown by refreshAndShow is read
     * from here.
     */
    public final GlobalVariable globals;
    // 0 = point level dialog, 1 = map dialog
    public final int mode;

    public final Button okButton;
    public final Button cancelButton;

    /**
     * In mode 1 mapDisplayBox gates the other map widgets: refreshAndShow enables them only while
     * it is checked. In mode 0 these five boxes show level flags, not map flags.
     */
    public final CheckBox mapDisplayBox;
    public final CheckBox myLocationBox;
    public final CheckBox realtimeBox;
    public final CheckBox lineToPeakBox;
    public final CheckBox azimuthBox;
    /**
     * In mode 0 these three fields and amountEdit hold CheckBoxes from dialog_leveltype. In mode 1
     * they hold two Spinners and an EditText. The casts in refreshAndShow depend on this, so
     * changing a layout's view type gives a ClassCastException.
     */
    public final View modeSpinner;
    public final View mapTypeSpinner;
    public final TextView amountEdit;

    /**
     * Each listener is created first in the constructor, receiving this before any view field is
     * assigned.
     */
    public final View.OnClickListener okListener;
    public final View.OnClickListener cancelListener;
    // Map display box listener, or the peak view for the point level dialog
    public final Object checkListener;

    /**
     * Point-level dialog. checkListener holds the PeakView here, and no listener is set on
     * mapDisplayBox.
     */
    public LevelAndMapDialog(Dialog dialog, Context context, Activity activity, PeakView peakView) {
        // refreshAndShow switches on this value to pick the casts for each field.
        mode = 0;
        // OK and cancel use the same listener class and are told apart by the int argument: 0 for
        // OK, 1 for cancel.
        okListener = new SettingsSaveClickListener(this, 0);
        cancelListener = new SettingsSaveClickListener(this, 1);
        this.dialog = dialog;
        this.activity = activity;
        // The PeakView is kept only in checkListener. In mode 0 nothing in this class casts it to
        // a listener or attaches it to a view.
        this.checkListener = peakView;
        this.context = context;
        this.resources = context.getResources();

        // The application context must be the GlobalVariable instance, or this cast throws
        // ClassCastException.
        globals = ((GlobalVariable) context.getApplicationContext());

        this.dialog.setTitle(resources.getString(R.string.Setting_PointLevel));
        this.dialog.setCancelable(true);
        // setContentView must come before the findViewById calls below, which search only the
        // layout set here; called earlier, they would find nothing.
        this.dialog.setContentView(R.layout.dialog_leveltype);

        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        // In dialog_leveltype the field names do not follow the ids. mapDisplayBox holds
        // LevelType11, myLocationBox 12, realtimeBox 10, lineToPeakBox 21 and azimuthBox 20.
        // refreshAndShow fills them from level11, level12, level10, level21 and level20 in the
        // same pairing.
        this.mapDisplayBox = this.dialog.findViewById(R.id.Dlg_LevelType11_CheckBox);
        this.myLocationBox = this.dialog.findViewById(R.id.Dlg_LevelType12_CheckBox);
        this.realtimeBox = this.dialog.findViewById(R.id.Dlg_LevelType10_CheckBox);
        this.lineToPeakBox = this.dialog.findViewById(R.id.Dlg_LevelType21_CheckBox);
        this.azimuthBox = this.dialog.findViewById(R.id.Dlg_LevelType20_CheckBox);
        this.modeSpinner = this.dialog.findViewById(R.id.Dlg_LevelType30_CheckBox);
        this.mapTypeSpinner = this.dialog.findViewById(R.id.Dlg_LevelType40_CheckBox);
        this.amountEdit = this.dialog.findViewById(R.id.Dlg_LevelType50_CheckBox);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * Map dialog. One listener class serves OK, cancel and the map display box, selected by 0, 1
     * and 2.
     */
    public LevelAndMapDialog(Dialog dialog, Context context, Activity activity) {
        // Any mode other than 0 sends refreshAndShow to its default branch, which treats the
        // fields as map widgets.
        mode = 1;
        okListener = new MapDisplayClickListener(this, 0);
        cancelListener = new MapDisplayClickListener(this, 1);
        checkListener = new MapDisplayClickListener(this, 2);
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.resources = context.getResources();
        this.globals = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Map));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_map);

        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);

        // In dialog_map the ids follow the field names, and the last three are a real Spinner pair
        // and an EditText, so the Spinner and EditText casts below hold.
        this.mapDisplayBox = this.dialog.findViewById(R.id.Dlg_MapDisplay_CheckBox);
        this.myLocationBox = this.dialog.findViewById(R.id.Dlg_GMapMyLocation_CheckBox);
        this.realtimeBox = this.dialog.findViewById(R.id.Dlg_GMapMyLocationRealtime_CheckBox);
        this.lineToPeakBox = this.dialog.findViewById(R.id.Dlg_GMapLineToPeak_CheckBox);
        this.azimuthBox = this.dialog.findViewById(R.id.Dlg_GMapLineForAzimuth_CheckBox);
        this.modeSpinner = this.dialog.findViewById(R.id.Dlg_MapMode_Spinner);
        this.mapTypeSpinner = this.dialog.findViewById(R.id.Dlg_GMapType_Spinner);
        this.amountEdit = this.dialog.findViewById(R.id.Dlg_DisplayAmount_EditText);

        // Set content of modeSpinner (Map mode)
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.Array_MapMode_Spinner, R.layout.spinner_item);
        // Both spinners use the same item layout for the closed view and the drop-down.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) this.modeSpinner).setAdapter(adapter);

        // Set content of mapTypeSpinner (Map style)
        adapter = ArrayAdapter.createFromResource(
                context, R.array.Array_GMapType_Spinner, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        ((Spinner) this.mapTypeSpinner).setAdapter(adapter);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);
        // checkListener is declared as Object so it can also hold a PeakView. In this mode it is
        // always a MapDisplayClickListener.
        this.mapDisplayBox.setOnClickListener((View.OnClickListener) checkListener);
    }

    /**
     * Copies the saved globals into every widget before each show, so the dialog never keeps
     * values from an earlier cancelled edit.
     */
    public final void refreshAndShow() {
        // Only mode 0 is the point level dialog; every other value is handled as the map dialog.
        switch (this.mode) {
            case 0:
                ((CheckBox) this.mapDisplayBox).setChecked(globals.level11);
                ((CheckBox) this.myLocationBox).setChecked(globals.level12);
                ((CheckBox) this.realtimeBox).setChecked(globals.level10);
                ((CheckBox) this.lineToPeakBox).setChecked(globals.level21);
                ((CheckBox) this.azimuthBox).setChecked(globals.level20);
                ((CheckBox) this.modeSpinner).setChecked(globals.levelType30);
                ((CheckBox) this.mapTypeSpinner).setChecked(globals.levelType40);
                ((CheckBox) this.amountEdit).setChecked(globals.levelType50);
                // Mode 0 enables or disables nothing, so all eight boxes stay editable whatever
                // their values.
                this.dialog.show();
                break;
            // The spinner selections use mapMode and gMapType as positions, so each must index an
            // entry in its string array. isChecked is read after setChecked, so it reflects the
            // saved mapDisplay value.
            default:
                ((CheckBox) this.mapDisplayBox).setChecked(globals.mapDisplay);
                ((CheckBox) this.myLocationBox).setChecked(globals.gMapMyLocation);
                ((CheckBox) this.realtimeBox).setChecked(globals.gMapMyLocationRealtime);
                ((CheckBox) this.lineToPeakBox).setChecked(globals.gMapLineToPeak);
                ((CheckBox) this.azimuthBox).setChecked(globals.gMapLineForAzimuth);
                ((EditText) this.amountEdit).setText(String.valueOf(globals.mapDisplayAmount));
                ((Spinner) this.modeSpinner).setSelection(globals.mapMode);
                ((Spinner) this.mapTypeSpinner).setSelection(globals.gMapType);

                // Enable the settings that depend on the map display box; the map mode stays disabled
                boolean isChecked = ((CheckBox) this.mapDisplayBox).isChecked();
                ((Spinner) this.modeSpinner).setEnabled(false);
                ((Spinner) this.mapTypeSpinner).setEnabled(isChecked);
                ((EditText) this.amountEdit).setEnabled(isChecked);
                ((CheckBox) this.myLocationBox).setEnabled(isChecked);
                ((CheckBox) this.realtimeBox).setEnabled(isChecked);
                ((CheckBox) this.lineToPeakBox).setEnabled(isChecked);
                ((CheckBox) this.azimuthBox).setEnabled(isChecked);
                // Example: with mapDisplay true and mapMode 1, the mode spinner shows the second
                // entry but stays greyed out, while the type spinner, the amount box and the four
                // boxes are editable. With mapDisplay false, only mapDisplayBox and the buttons
                // respond.
                this.dialog.show();
                break;
        }
    }
}
