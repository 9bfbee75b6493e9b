/*
 * Maps a tapped settings row position to the dialog it opens. Each dialog is built on a fresh
 * Dialog owned by the list's activity, and its widgets are seeded from GlobalVariable before it is
 * shown. Dialogs with their own fill method (populate, refreshAndShow, refresh) are created and
 * filled in one step; the others are filled field by field here. A position with no case opens
 * nothing.
 */
package app.ui.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

import app.ui.CameraPreviewDialog;
import app.ui.DebugModeDialog;
import app.ui.GeoAreaController;
import app.ui.PeakView;
import app.ui.SensorCorrectionDialog;
import app.ui.SettingsDialog;
import app.ui.DisplaySettingsDialog;
import app.ui.LevelAndMapDialog;
import app.ui.SettingsListDialog;
import app.ui.UserGpsDialog;
import app.ui.UserLocaleDialog;

/**
 * Opens the dialog of the tapped settings row, filled with the current values. The positions
 * follow the row order of SettingsListDialog.
 */
public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
   public final int code;
   public final SettingsListDialog list;

   public SettingsItemClickListener(SettingsListDialog list, int code) {
      this.code = code;
      this.list = list;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      SettingsListDialog list = this.list;
      // A fresh Dialog on every tap, so no widget keeps values from an earlier opening.
      Dialog d = new Dialog(list.activity);
      Context ctx = list.context;
      Activity act = list.activity;
      PeakView pv = list.callback;
      GlobalVariable g = list.globals;
      switch (position) {
      case 0: {
         UserGpsDialog gps = new UserGpsDialog(d, ctx, act, pv);
         gps.useGpsCheckBox.setChecked(g.UserSetGPS);
         gps.latitudeEdit.setText(String.valueOf(g.LastLatitude));
         gps.longitudeEdit.setText(String.valueOf(g.LastLongitude));
         // Imperial altitude is shown in feet; GpsDialogClickListener converts it back to metres.
         gps.altitudeEdit.setText(String.valueOf(g.unitSystem == 1
               ? Math.round(g.LastAltitude / 0.3048 * 100.0) / 100.0 : g.LastAltitude));
         // Example: LastAltitude 100 m with unitSystem 1 shows 328.08 (100 / 0.3048 = 328.0839,
         // rounded to two places), and the label ends in (ft).
         gps.altitudeLabel.setText(ctx.getResources().getString(R.string.Altitude_s) + (g.unitSystem == 1 ? " (ft)" : " (m)"));
         // The edit boxes are enabled only while the user-set position is ticked, as the
         // checkbox listener does on each click.
         gps.latitudeEdit.setEnabled(g.UserSetGPS);
         gps.longitudeEdit.setEnabled(g.UserSetGPS);
         gps.altitudeEdit.setEnabled(g.UserSetGPS);
         gps.dialog.show();
         break;
      }
      case 1:
         // Positions 1, 10 and 11 use different SettingsDialog constructors: with the PeakView
         // here, and with the int 0 or 2 there.
         new SettingsDialog(d, ctx, act, pv).populate();
         break;
      case 2:
         // The last argument selects the DisplaySettingsDialog variant: 0 here, then 1, 3 and 2 at
         // positions 6, 12 and 13.
         new DisplaySettingsDialog(d, ctx, act, pv, 0).populate();
         break;
      case 3:
         new DebugModeDialog(d, ctx, act, pv).populate();
         break;
      case 4:
         // The constructor picks the mode: with the PeakView it is the point level dialog (mode
         // 0), without it at position 5 the map dialog (mode 1).
         new LevelAndMapDialog(d, ctx, act, pv).refreshAndShow();
         break;
      case 5:
         new LevelAndMapDialog(d, ctx, act).refreshAndShow();
         break;
      case 6:
         new DisplaySettingsDialog(d, ctx, act, pv, 1).populate();
         break;
      case 7: {
         CameraPreviewDialog preview = new CameraPreviewDialog(d, ctx, act);
         // Every box is set from its saved flag before show, so the dialog always opens on the
         // current settings.
         preview.gpsCheckBox.setChecked(g.showInfo);
         preview.peakInfoCheckBox.setChecked(g.showPeakInfo);
         preview.distanceSeekbarCheckBox.setChecked(g.CP_DistanceSeekbar_CheckBox_Flag);
         preview.pauseButtonCheckBox.setChecked(g.CP_PauseButton_CheckBox_Flag);
         preview.mountShapeCheckBox.setChecked(g.CP_MountShape_CheckBox_Flag);
         preview.reloadPeaksCheckBox.setChecked(g.CP_ReloadPeaks_CheckBox_Flag);
         preview.centralPointCheckBox.setChecked(g.showCentralPoint);
         preview.gridCheckBox.setChecked(g.showGrid);
         preview.horizontalCheckBox.setChecked(g.showHorizontal);
         preview.azimuthCheckBox.setChecked(g.showAzimuth);
         preview.pitchLeftCheckBox.setChecked(g.showLeftScale);
         preview.pitchRightCheckBox.setChecked(g.showRightScale);
         preview.toastPauseButtonCheckBox.setChecked(g.toastPauseButton);
         preview.toastMountShapeCheckBox.setChecked(g.toastMountShape);
         preview.toastReloadPeaksCheckBox.setChecked(g.toastReloadPeaks);
         preview.dialog.show();
         break;
      }
      case 8:
         new GeoAreaController(d, ctx, pv).refresh();
         break;
      case 9: {
         SensorCorrectionDialog sensor = new SensorCorrectionDialog(d, ctx, act);
         sensor.azimuthEdit.setText(String.valueOf(g.azimuthOffset));
         sensor.pitchEdit.setText(String.valueOf(g.angleOffsetPitch));
         sensor.offsetEdit.setText(String.valueOf(g.offsetAngle));
         // headingSmoothing is used as a spinner position, so it must index an entry in that
         // spinner's adapter.
         sensor.sensitivitySpinner.setSelection(g.headingSmoothing);
         sensor.calibrationCheckBox.setChecked(g.CompassCalibrationDetect_bool);
         sensor.dialog.show();
         break;
      }
      case 10:
         new SettingsDialog(d, ctx, act, 0).populate();
         break;
      case 11:
         new SettingsDialog(d, ctx, act, 2).populate();
         break;
      case 12:
         new DisplaySettingsDialog(d, ctx, act, pv, 3).populate();
         break;
      case 13:
         new DisplaySettingsDialog(d, ctx, act, pv, 2).populate();
         break;
      case 14: {
         UserLocaleDialog locale = new UserLocaleDialog(d, ctx, act);
         // UserLanguage_Int is likewise a spinner position and must fall within the locale list.
         locale.localeSpinner.setSelection(g.UserLanguage_Int);
         locale.dialog.show();
         break;
      }
      case 15:
         // Replays the intro: it shows again until its close button is pressed, also after a
         // restart.
         g.IntroFlag = false;
         // Saved with commit before the list closes, so the replay flag holds even if the app
         // stops during the intro.
         act.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putBoolean("IntroFlag", g.IntroFlag).commit();
         // cancel rather than dismiss, as with the list's close button, so the list's cancel
         // handling runs before the pager takes the screen.
         list.dialog.cancel();
         ((MainActivity) act).setupPager();
         break;
      case 16:
         // The debug dialog built without the PeakView, unlike the one at position 3.
         new DebugModeDialog(d, ctx, act).populate();
         break;
      }
   }
}
