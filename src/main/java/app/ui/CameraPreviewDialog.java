package app.ui;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

/**
 * Dialog with 15 {@link android.widget.CheckBox}es that choose which
 * elements and toasts the camera preview shows.
 *
 * <p>The OK and Cancel buttons are handled by
 * {@link CameraPreviewClickListener}.</p>
 */
public final class CameraPreviewDialog {

    /** The Android {@link android.app.Dialog} this object backs. */
    public final android.app.Dialog dialog;

    /** Activity that owns the dialog (for SharedPreferences lookups). */
    public final android.app.Activity activity;

    /** Application-global variable singleton. */
    public final GlobalVariable settings;

    /** GPS element. */
    public final android.widget.CheckBox gpsCheckBox;
    /** Peak info element. */
    public final android.widget.CheckBox peakInfoCheckBox;
    /** Distance seek bar. */
    public final android.widget.CheckBox distanceSeekbarCheckBox;
    /** Pause button. */
    public final android.widget.CheckBox pauseButtonCheckBox;
    /** Mount shape element. */
    public final android.widget.CheckBox mountShapeCheckBox;
    /** Reload-peaks element. */
    public final android.widget.CheckBox reloadPeaksCheckBox;
    /** Central point. */
    public final android.widget.CheckBox centralPointCheckBox;
    /** Grid. */
    public final android.widget.CheckBox gridCheckBox;
    /** Horizontal line. */
    public final android.widget.CheckBox horizontalCheckBox;
    /** Azimuth. */
    public final android.widget.CheckBox azimuthCheckBox;
    /** Left pitch. */
    public final android.widget.CheckBox pitchLeftCheckBox;
    /** Right pitch. */
    public final android.widget.CheckBox pitchRightCheckBox;
    /** Toast for the pause button. */
    public final android.widget.CheckBox toastPauseButtonCheckBox;
    /** Toast for the mount shape. */
    public final android.widget.CheckBox toastMountShapeCheckBox;
    /** Toast for reloading peaks. */
    public final android.widget.CheckBox toastReloadPeaksCheckBox;

    /**
     * Construct and wire up the dialog.  Two listeners are created
     * and attached: one {@link CameraPreviewClickListener} for the
     * OK button and one for the Cancel button.
     */
    public CameraPreviewDialog(android.app.Dialog dialog,
                        android.content.Context context,
                        android.app.Activity activity) {
        // The listeners keep this object and read the checkbox fields only on click, after the
        // constructor has assigned them. Code 0 selects OK and code 1 reaches the Cancel default.
        CameraPreviewClickListener okListener =
                new CameraPreviewClickListener(this, 0);
        CameraPreviewClickListener cancelListener =
                new CameraPreviewClickListener(this, 1);

        this.dialog    = dialog;
        this.activity  = activity;
        android.content.res.Resources res = context.getResources();
        this.settings  = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(res.getString(R.string.Setting_CameraPreview));
        dialog.setCancelable(true);
        // The content view must be set before the window styling and findViewById calls below.
        dialog.setContentView(R.layout.dialog_camerapreviewsetting);
        // The title color is rgb(54, 182, 229) and the background is white, both set on the dialog
        // window.
        dialog.getWindow().setTitleColor(
                android.graphics.Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(
                new android.graphics.drawable.ColorDrawable(
                        android.graphics.Color.WHITE));

        android.widget.Button okButton =
                (android.widget.Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        android.widget.Button cancelButton =
                (android.widget.Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        // Each id matches a preference key written by CameraPreviewClickListener. This constructor
        // loads no saved values; SettingsItemClickListener checks the boxes before showing.
        this.gpsCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_GPS_CheckBox);
        this.peakInfoCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_PeakInfo_CheckBox);
        this.distanceSeekbarCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_DistanceSeekbar_CheckBox);
        this.pauseButtonCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_PauseButton_CheckBox);
        this.mountShapeCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_MountShape_CheckBox);
        this.reloadPeaksCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_ReloadPeaks_CheckBox);
        this.centralPointCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_CentralPoint_CheckBox);
        this.gridCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_Grid_CheckBox);
        this.horizontalCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_Horizontal_CheckBox);
        this.azimuthCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_Azimuth_CheckBox);
        this.pitchLeftCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_PitchL_CheckBox);
        this.pitchRightCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_CP_PitchR_CheckBox);
        this.toastPauseButtonCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_Toast_PauseButton_CheckBox);
        this.toastMountShapeCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_Toast_MountShape_CheckBox);
        this.toastReloadPeaksCheckBox =
                (android.widget.CheckBox) dialog.findViewById(R.id.Dlg_Toast_ReloadPeaks_CheckBox);

        // The checkboxes get no listeners; their states are only read when OK is pressed.
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }
}
