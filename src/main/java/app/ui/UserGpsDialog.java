package app.ui;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

/**
 * Dialog in which the user can enter latitude / longitude / altitude by hand
 * and choose whether that position is used.
 *
 * @see GpsDialogClickListener for the button and checkbox handlers.
 */
public final class UserGpsDialog {

    /** The Android {@link android.app.Dialog} this object backs. */
    public final android.app.Dialog dialog;

    /** Activity that owns the dialog (for SharedPreferences lookups). */
    public final android.app.Activity activity;

    /** {@link PeakView} flagged for reload after the position is confirmed. */
    public final PeakView host;

    /** {@link android.content.Context} for resource lookups. */
    public final android.content.Context context;

    /** {@link android.content.res.Resources} cached from the context. */
    public final android.content.res.Resources resources;

    /** Application-global variable singleton. */
    public final GlobalVariable settings;

    /** Latitude edit box inside the dialog layout. */
    public final android.widget.EditText latitudeEdit;

    /** Longitude edit box inside the dialog layout. */
    public final android.widget.EditText longitudeEdit;

    /** Altitude edit box inside the dialog layout. */
    public final android.widget.EditText altitudeEdit;

    /** Altitude label inside the dialog layout. */
    public final android.widget.TextView altitudeLabel;

    /** Checkbox that enables the user-set position. */
    public final android.widget.CheckBox useGpsCheckBox;

    /**
     * Construct and wire up the dialog.  Three click listeners are
     * created and attached to the OK / Cancel buttons and the checkbox.
     */
    public UserGpsDialog(android.app.Dialog dialog,
                  android.content.Context context,
                  android.app.Activity activity,
                  PeakView host) {
        // The listeners keep this object but only read its fields on click, after the constructor
        // has assigned them all. Codes 0, 1 and 2 select OK, Cancel and the checkbox branch; 2
        // reaches the default branch.
        GpsDialogClickListener okListener =
                new GpsDialogClickListener(this, 0);
        GpsDialogClickListener cancelListener =
                new GpsDialogClickListener(this, 1);
        GpsDialogClickListener checkListener =
                new GpsDialogClickListener(this, 2);

        this.dialog  = dialog;
        this.activity = activity;
        this.host   = host;
        this.context = context;

        android.content.res.Resources res = context.getResources();
        this.resources = res;
        this.settings  = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(res.getString(R.string.Setting_UserSetGPS));
        dialog.setCancelable(true);
        // The content view must be set before findViewById, otherwise every lookup below finds
        // nothing.
        dialog.setContentView(R.layout.dialog_usersetgps);

        android.widget.Button okButton =
                (android.widget.Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        android.widget.Button cancelButton =
                (android.widget.Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.useGpsCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_UserSetGPS_CheckBox1);
        this.latitudeEdit =
                (android.widget.EditText) dialog.findViewById(R.id.Dlg_Latitude_EditText);
        this.longitudeEdit =
                (android.widget.EditText) dialog.findViewById(R.id.Dlg_Longitude_EditText);
        this.altitudeEdit =
                (android.widget.EditText) dialog.findViewById(R.id.Dlg_Altitude_EditText);
        this.altitudeLabel =
                (android.widget.TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
        // A click listener rather than a change listener is used, so a programmatic setChecked
        // does not toggle the edit boxes.
        useGpsCheckBox.setOnClickListener(checkListener);
    }
}
