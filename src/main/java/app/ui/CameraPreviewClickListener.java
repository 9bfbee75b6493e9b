/*
 * Moves the camera-preview display choices from the dialog's checkboxes into the application-wide
 * settings object and then into the UserDefault preferences, so both the running app and later
 * launches see them. It reads each checkbox field of its owning CameraPreviewDialog at click time,
 * so those fields must be set before a click arrives. One class serves both buttons, and the
 * constructor code fixes which branch runs.
 */
package app.ui;

import android.content.Context;

/**
 * {@link android.view.View.OnClickListener} for the OK and Cancel buttons
 * of {@link CameraPreviewDialog}.
 *
 * <ul>
 *   <li>{@code action == 0} - OK: store the 15 checkbox states in the
 *       settings and in SharedPreferences, then dismiss the dialog.</li>
 *   <li>otherwise - Cancel: cancel the dialog without saving.</li>
 * </ul>
 */
public final class CameraPreviewClickListener
        implements android.view.View.OnClickListener {

    /** Selects the branch of {@link #onClick}. */
    public final int action;

    /** Outer {@link CameraPreviewDialog} that owns the checkbox refs. */
    public final app.ui.CameraPreviewDialog owner;

    /**
     * @param owner {@link CameraPreviewDialog} instance that owns
     *              the checkbox fields.
     * @param code  branch selector (see class javadoc).
     */
    public CameraPreviewClickListener(app.ui.CameraPreviewDialog owner, int code) {
        // The code is fixed at construction; CameraPreviewDialog passes 0 for OK and 1 for Cancel.
        this.action = code;
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (action) {
            case 0: {
                // The settings fields are set first and the editor below writes each of them back,
                // so after OK memory and storage hold the same 15 values.
                owner.settings.showInfo = owner.gpsCheckBox.isChecked();
                owner.settings.showPeakInfo = owner.peakInfoCheckBox.isChecked();
                owner.settings.CP_DistanceSeekbar_CheckBox_Flag = owner.distanceSeekbarCheckBox.isChecked();
                owner.settings.CP_PauseButton_CheckBox_Flag = owner.pauseButtonCheckBox.isChecked();
                owner.settings.CP_MountShape_CheckBox_Flag = owner.mountShapeCheckBox.isChecked();
                owner.settings.CP_ReloadPeaks_CheckBox_Flag = owner.reloadPeaksCheckBox.isChecked();
                owner.settings.showCentralPoint = owner.centralPointCheckBox.isChecked();
                owner.settings.showGrid = owner.gridCheckBox.isChecked();
                owner.settings.showHorizontal = owner.horizontalCheckBox.isChecked();
                owner.settings.showAzimuth = owner.azimuthCheckBox.isChecked();
                owner.settings.showLeftScale = owner.pitchLeftCheckBox.isChecked();
                owner.settings.showRightScale = owner.pitchRightCheckBox.isChecked();
                owner.settings.toastPauseButton = owner.toastPauseButtonCheckBox.isChecked();
                owner.settings.toastMountShape = owner.toastMountShapeCheckBox.isChecked();
                owner.settings.toastReloadPeaks = owner.toastReloadPeaksCheckBox.isChecked();
                // Each key is the matching checkbox id without its Dlg_ prefix; showInfo, for
                // example, is stored under CP_GPS_CheckBox.
                android.content.SharedPreferences.Editor editor = owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit();
                editor.putBoolean("CP_GPS_CheckBox", owner.settings.showInfo);
                editor.putBoolean("CP_PeakInfo_CheckBox", owner.settings.showPeakInfo);
                editor.putBoolean("CP_DistanceSeekbar_CheckBox", owner.settings.CP_DistanceSeekbar_CheckBox_Flag);
                editor.putBoolean("CP_PauseButton_CheckBox", owner.settings.CP_PauseButton_CheckBox_Flag);
                editor.putBoolean("CP_MountShape_CheckBox", owner.settings.CP_MountShape_CheckBox_Flag);
                editor.putBoolean("CP_ReloadPeaks_CheckBox", owner.settings.CP_ReloadPeaks_CheckBox_Flag);
                editor.putBoolean("CP_CentralPoint_CheckBox", owner.settings.showCentralPoint);
                editor.putBoolean("CP_Grid_CheckBox", owner.settings.showGrid);
                editor.putBoolean("CP_Horizontal_CheckBox", owner.settings.showHorizontal);
                editor.putBoolean("CP_Azimuth_CheckBox", owner.settings.showAzimuth);
                editor.putBoolean("CP_PitchL_CheckBox", owner.settings.showLeftScale);
                editor.putBoolean("CP_PitchR_CheckBox", owner.settings.showRightScale);
                editor.putBoolean("Toast_PauseButton_CheckBox", owner.settings.toastPauseButton);
                editor.putBoolean("Toast_MountShape_CheckBox", owner.settings.toastMountShape);
                editor.putBoolean("Toast_ReloadPeaks_CheckBox", owner.settings.toastReloadPeaks);
                // commit writes synchronously on the click thread, before the dialog closes.
                editor.commit();
                // dismiss closes the dialog without firing its cancel listener, unlike the Cancel
                // branch.
                owner.dialog.dismiss();
                return;
            }
            default:
                // cancel runs any cancel listener and then dismisses; settings and preferences are
                // not touched, so box changes made before Cancel are not kept in either.
                owner.dialog.cancel();
        }
    }
}
