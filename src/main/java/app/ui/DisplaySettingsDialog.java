/*
 * Builds one settings dialog per instance. The constructor picks the layout, title, widgets and
 * OK/cancel listener pair for the mode. populate() later loads the stored global values into those
 * widgets and shows the dialog. The listeners receive this object and read the same fields back on
 * confirm, so construction must finish before any click. Any mode other than 0-2 falls through to
 * the GPS format layout.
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
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

/**
 * Backs four settings dialogs: peak amount (mode 0), text size (mode 1), elevation base (mode 2)
 * and GPS coordinate format (mode 3). The shared view fields hold a different widget in each mode,
 * so every cast must match the mode that built the dialog.
 */
public final class DisplaySettingsDialog {
    public final Dialog dialog;
    public final Activity activity;
    public final Resources resources;
    public final GlobalVariable settings;
    public final View.OnClickListener okListener, cancelListener;
    public final Button okButton, cancelButton;
    /**
     * The import-amount EditText, the peak text-size Spinner, or the RadioGroup (modes 2 and 3).
     */
    public final View primaryView;
    /**
     * The display-amount EditText or the other text-size Spinner; null in modes 2 and 3.
     */
    public final View secondaryView;
    /**
     * The Context for toasts (mode 0), the PeakView to repaint (mode 1) or the geoid CheckBox
     * (mode 2).
     */
    public final Object panelContext;
    /**
     * The PeakView whose peaks reload (mode 0).
     */
    public final Object panelOwner;
    public final int mode;

    /**
     * Each branch assigns every final field exactly once, so a new mode must set all listener and
     * view fields or the class will not compile. settings is the application object cast to
     * GlobalVariable, so that cast fails if the Application class is another type.
     */
    public DisplaySettingsDialog(Dialog dialog, Context context, Activity activity, PeakView peakView, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.resources = context.getResources();
        this.settings = (GlobalVariable) context.getApplicationContext();

        // Cancelable lets the back key close the dialog without any button listener running, which
        // leaves the globals unchanged.
        dialog.setCancelable(true);
        if (mode == 0) {
            this.okListener = new PeakAmountClickListener(this, 0);
            this.cancelListener = new PeakAmountClickListener(this, 1);
            dialog.setTitle(resources.getString(R.string.Setting_PeakAmount));
            // The layout must be set before the findViewById calls below; otherwise they find
            // nothing and leave the fields null.
            dialog.setContentView(R.layout.dialog_peakamount);
            this.primaryView = (EditText) dialog.findViewById(R.id.Dlg_ImportAmount_EditText);
            this.secondaryView = (EditText) dialog.findViewById(R.id.Dlg_DisplayAmount_EditText);
            this.panelContext = context;
            this.panelOwner = peakView;
        } else if (mode == 1) {
            this.okListener = new TextSizeClickListener(this, 0);
            this.cancelListener = new TextSizeClickListener(this, 1);
            dialog.setTitle(resources.getString(R.string.Setting_Text));
            dialog.setContentView(R.layout.dialog_textsize);
            this.primaryView = (Spinner) dialog.findViewById(R.id.Dlg_TextSize_Peak_Spinner);
            this.secondaryView = (Spinner) dialog.findViewById(R.id.Dlg_TextSize_Other_Spinner);
            // Here panelContext holds the PeakView itself so the text-size listener can repaint
            // it; panelOwner stays null.
            this.panelContext = peakView;
            this.panelOwner = null;

            // PeakView.initPaints scales text by 0.25 * (position + 1), so position 3 is 100%.
            String[] sizes = new String[8];
            for (int i = 0; i < 8; i++) {
                sizes[i] = (25 * (i + 1)) + "%";
            }
            // One adapter backs both spinners, so both offer the same eight entries and a stored
            // size index maps to the same position in each; e.g. position 7 reads 200%.
            ArrayAdapter sizeAdapter = new ArrayAdapter(context, R.layout.spinner_item, sizes);
            sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
            ((Spinner) this.primaryView).setAdapter(sizeAdapter);
            ((Spinner) this.secondaryView).setAdapter(sizeAdapter);
        } else if (mode == 2) {
            this.okListener = new ElevationBaseClickListener(this, 0);
            this.cancelListener = new ElevationBaseClickListener(this, 1);
            dialog.setTitle(resources.getString(R.string.Setting_Format_ElevationBase));
            dialog.setContentView(R.layout.dialog_elevationbase);
            this.primaryView = (RadioGroup) dialog.findViewById(R.id.ElevationBase_RadioGroup);
            this.secondaryView = null;
            // The geoid CheckBox goes in panelContext because this mode has no other slot for it.
            this.panelContext = (CheckBox) dialog.findViewById(R.id.Dlg_UseGeoid_CheckBox);
            this.panelOwner = null;
        } else {
            this.okListener = new GpsFormatClickListener(this, 0);
            this.cancelListener = new GpsFormatClickListener(this, 1);
            dialog.setTitle(resources.getString(R.string.Setting_Format_GPSCoordinates));
            dialog.setContentView(R.layout.dialog_gpsformat);
            this.primaryView = (RadioGroup) dialog.findViewById(R.id.GPSFormat_RadioGroup);
            this.secondaryView = null;
            this.panelContext = null;
            this.panelOwner = null;
        }
        // Every layout must define the shared OK and cancel ids; if one is missing, the field
        // stays null and setOnClickListener below throws.
        this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * Copies the current global values into the views, then shows the dialog. The default branch
     * handles the GPS coordinate format.
     */
    public final void populate() {
        // Values are pushed on every call, so reopening the dialog after a cancel shows the stored
        // values again, not the abandoned edits.
        switch (mode) {
            case 0: {
                ((EditText) primaryView).setText(String.valueOf(settings.importAmount));
                ((EditText) secondaryView).setText(String.valueOf(settings.maxLabels));
                break;
            }
            // The stored sizes are spinner positions 0-7; a value outside that range is not
            // clamped here.
            case 1: {
                ((Spinner) primaryView).setSelection(settings.peakTextSize);
                ((Spinner) secondaryView).setSelection(settings.otherTextSize);
                break;
            }
            // altitudeMode 0 checks the sea-level button; any other value checks the GPS button.
            case 2: {
                ((RadioGroup) primaryView).check(settings.altitudeMode == 0
                        ? R.id.ElevationBase_SeaLevel_RadioButton : R.id.ElevationBase_GPS_RadioButton);
                ((CheckBox) panelContext).setChecked(settings.GPS_UseGeoid_CheckBox_Flag);
                break;
            }
            default: {
                // 0 is decimal degrees, 1 degrees and decimal minutes, any other value degrees,
                // minutes and seconds (PeakView.formatCoordinate).
                ((RadioGroup) primaryView).check(settings.coordFormat == 0 ? R.id.GPSFormat_Decimal_RadioButton
                        : settings.coordFormat == 1 ? R.id.GPSFormat_DegMin_RadioButton : R.id.GPSFormat_DMS_RadioButton);
                break;
            }
        }
        // Showing last means the dialog appears already filled.
        dialog.show();
    }
}
