/*
 * Restores the main screen after a dialog is cancelled, or stops a tile download, depending on the
 * action chosen at construction. Action 0 treats target as the running download task and cancels
 * it with interruption. Any other action treats owner as the MainActivity and target as the reload
 * ImageButton. That path reapplies a changed view mode, warns when the language changed and sets
 * four controls' visibility from the checkbox flags in GlobalVariable. It then restarts the camera
 * preview, unlocks the peak data and runs one deferred reload.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

/**
 * The fields are fixed at construction, and the casts in onCancel depend on owner and target
 * matching the action.
 */
public final class CancelDispatchListener implements DialogInterface.OnCancelListener {
   public final int action;
   public final Object owner;
   public final Object target;

   public CancelDispatchListener(Object owner, int action, Object target) {
      this.action = action;
      this.owner = owner;
      this.target = target;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      int action = this.action;
      Object target = this.target;
      switch (action) {
      case 0:
         ((GeoTileDownloadTask) target).cancel(true);
         return;
      default: {
         // Here owner must be a MainActivity and target an ImageButton, or the casts throw
         // ClassCastException.
         MainActivity activity = (MainActivity) this.owner;
         GlobalVariable globalVariable = activity.globalVariable;
         int appliedViewMode = globalVariable.appliedViewMode;
         int viewMode = globalVariable.viewMode;
         // A mismatch between the applied and the chosen view mode rebuilds the activity, and mode
         // 0 first gets its default setup. The steps below still run after recreate() returns.
         if (appliedViewMode != viewMode) {
            if (viewMode == 0) {
               activity.applyDefaultViewMode();
            }
            activity.recreate();
         }
         GlobalVariable localeSettings = activity.globalVariable;
         // The new language takes effect only after a restart, so the user is only told to
         // restart.
         if (localeSettings.UserLanguage_Int != localeSettings.TmpUserLanguage_Int) {
            Toast.makeText(activity.getApplicationContext(), R.string.Setting_UserLocale_RestartApp, Toast.LENGTH_LONG).show();
         }
         if (activity.globalVariable.CP_PauseButton_CheckBox_Flag) {
            // View.INVISIBLE keeps the layout space. The U/D button is hidden with the L/R
            // button but never shown here.
            activity.pauseLrButton.setVisibility(View.VISIBLE);
         } else {
            activity.pauseLrButton.setVisibility(View.INVISIBLE);
            activity.pauseUdButton.setVisibility(View.INVISIBLE);
         }
         boolean showImageButton = activity.globalVariable.CP_ReloadPeaks_CheckBox_Flag;
         View imageButton = (ImageButton) target;
         if (showImageButton) {
            imageButton.setVisibility(View.VISIBLE);
         } else {
            imageButton.setVisibility(View.INVISIBLE);
         }
         if (activity.globalVariable.CP_MountShape_CheckBox_Flag) {
            activity.peakEyeButton.setVisibility(View.VISIBLE);
         } else {
            activity.peakEyeButton.setVisibility(View.INVISIBLE);
         }
         if (activity.globalVariable.CP_DistanceSeekbar_CheckBox_Flag) {
            activity.distanceSeekBar.setVisibility(View.VISIBLE);
         } else {
            activity.distanceSeekBar.setVisibility(View.INVISIBLE);
         }
         CameraPreview preview = activity.cc;
         try {
            // The preview is bound to the surface again before it starts.
            preview.camera.setPreviewDisplay(preview.surfaceHolder);
            preview.camera.startPreview();
         } catch (Exception e) {
            // a failed preview restart is ignored
         }
         activity.peakView.peakData.locked = false;
         GlobalVariable reloadSettings = activity.globalVariable;
         // The flag is cleared before reload(), so one request triggers one reload.
         if (reloadSettings.pendingReload) {
            reloadSettings.pendingReload = false;
            activity.reload();
         }
         return;
      }
      }
   }
}
