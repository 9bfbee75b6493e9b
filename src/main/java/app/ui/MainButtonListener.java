/*
 * Handles the camera screen's buttons, picking the action by the code given at construction. Each
 * action changes shared state in GlobalVariable or in PeakView's peak data and switches the button
 * icons to match. A toast appears only when its matching toast flag in GlobalVariable is set.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.daldalio.tw.ForegroundService;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

/**
 * The six camera-screen buttons, by the index setupCamera gives them: 0 exit, 1 settings list,
 * 2 pause/resume azimuth, 3 pause/resume pitch, 4 reload peaks, 5 peak-eye (terrain shape).
 */
public final class MainButtonListener implements View.OnClickListener {
   public final MainActivity activity;
   public final int code;

   public MainButtonListener(MainActivity activity, int code) {
      this.activity = activity;
      this.code = code;
   }

   @Override
   public final void onClick(View view) {
      MainActivity a = activity;
      GlobalVariable g = a.globalVariable;
      switch (code) {
      case 0:
         // requestLocation started the service, so it would outlive the unbind: the
         // notification extra makes it drop its updates and stop.
         a.startService(new Intent(a, ForegroundService.class).putExtra("com.daldalio.tw.started_from_notification", true));
         // startService only queues the stop request and returns, so finish runs right away.
         a.finish();
         return;
      case 1:
         // The preview and the peak data pause while the list is up; CancelDispatchListener
         // undoes both when it closes.
         try {
            // Any exception here, including a missing camera holder, is ignored so the list still
            // opens.
            a.cc.camera.stopPreview();
         } catch (Exception e) {
         }
         a.peakView.peakData.locked = true;
         a.settingsDialog.show();
         return;
      case 2:
         // AutoRefresh true means azimuth is following the compass, so this tap pauses it.
         if (g.AutoRefresh) {
            // Azimuth stops following the compass and a horizontal drag turns it; the pitch
            // button appears.
            g.AutoRefresh = false;
            a.pauseLrButton.setImageResource(R.mipmap.playlr);
            a.pauseUdButton.setVisibility(View.VISIBLE);
            if (g.toastPauseButton) Toast.makeText(a, R.string.Msg_PauseButton_Azimuth_Paused, Toast.LENGTH_SHORT).show();
         } else {
            // Resuming azimuth also resumes pitch and hides the pitch button. Pitch can therefore
            // be paused on its own only while azimuth is paused.
            g.AutoRefresh = g.AutoRefresh2 = true;
            a.pauseLrButton.setImageResource(R.mipmap.pauselr);
            a.pauseUdButton.setImageResource(R.mipmap.pauseud);
            a.pauseUdButton.setVisibility(View.INVISIBLE);
            if (g.toastPauseButton) Toast.makeText(a, R.string.Msg_PauseButton_Azimuth_Resumed, Toast.LENGTH_SHORT).show();
         }
         return;
      case 3:
         // Case 2 makes this button visible only when it pauses azimuth. Here only AutoRefresh2
         // and the pitch icon change.
         if (g.AutoRefresh2) {
            g.AutoRefresh2 = false;
            a.pauseUdButton.setImageResource(R.mipmap.playud);
            if (g.toastPauseButton) Toast.makeText(a, R.string.Msg_PauseButton_Pitch_Paused, Toast.LENGTH_SHORT).show();
         } else {
            g.AutoRefresh2 = true;
            a.pauseUdButton.setImageResource(R.mipmap.pauseud);
            if (g.toastPauseButton) Toast.makeText(a, R.string.Msg_PauseButton_Pitch_Resumed, Toast.LENGTH_SHORT).show();
         }
         return;
      case 4:
         // This only sets the flag; no reload happens inside this method.
         a.peakView.peakData.needsRefresh = true;
         if (g.toastReloadPeaks) Toast.makeText(a, R.string.Msg_ReloadPeaks, Toast.LENGTH_SHORT).show();
         return;
      default:
         // Without Peakeye_Status the button shows the empty icon and does nothing.
         if (g.Peakeye_Status) {
            // Example: Peakeye_Visible false becomes true, the icon becomes peakeye_on and, with
            // toastMountShape set, the MountShape_On message shows.
            g.Peakeye_Visible = !g.Peakeye_Visible;
            a.peakEyeButton.setImageResource(g.Peakeye_Visible ? R.mipmap.peakeye_on : R.mipmap.peakeye_off);
            if (g.toastMountShape) Toast.makeText(a, g.Peakeye_Visible ? R.string.Msg_MountShape_On : R.string.Msg_MountShape_Off, Toast.LENGTH_SHORT).show();
         }
      }
   }
}
