/*
 * Saves or discards the choices in LevelAndMapDialog. Action 0 copies eight checkbox states into
 * the shared globals, writes the same values to the "UserDefault" preferences and flags the peak
 * data for refresh before closing the dialog. Any other action cancels the dialog.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public final class SettingsSaveClickListener implements View.OnClickListener {
   public final int action;
   public final LevelAndMapDialog levelDialog;

   public SettingsSaveClickListener(LevelAndMapDialog levelDialog, int action) {
      this.action = action;
      this.levelDialog = levelDialog;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      LevelAndMapDialog levelDialog = this.levelDialog;
      switch (action) {
      case 0:
         levelDialog.globals.level11 = levelDialog.mapDisplayBox.isChecked();
         levelDialog.globals.level12 = levelDialog.myLocationBox.isChecked();
         levelDialog.globals.level10 = levelDialog.realtimeBox.isChecked();
         levelDialog.globals.level21 = levelDialog.lineToPeakBox.isChecked();
         levelDialog.globals.level20 = levelDialog.azimuthBox.isChecked();
         // modeSpinner, mapTypeSpinner and amountEdit must be CheckBox instances here, or the
         // casts throw ClassCastException.
         levelDialog.globals.levelType30 = ((CheckBox) levelDialog.modeSpinner).isChecked();
         levelDialog.globals.levelType40 = ((CheckBox) levelDialog.mapTypeSpinner).isChecked();
         levelDialog.globals.levelType50 = ((CheckBox) levelDialog.amountEdit).isChecked();
         // commit() writes synchronously on this thread. Its boolean result is not checked, so the
         // globals keep the new values even if the write fails.
         levelDialog.context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
               .putBoolean("LevelType11_bool", levelDialog.globals.level11)
               .putBoolean("LevelType12_bool", levelDialog.globals.level12)
               .putBoolean("LevelType10_bool", levelDialog.globals.level10)
               .putBoolean("LevelType21_bool", levelDialog.globals.level21)
               .putBoolean("LevelType20_bool", levelDialog.globals.level20)
               .putBoolean("LevelType30_bool", levelDialog.globals.levelType30)
               .putBoolean("LevelType40_bool", levelDialog.globals.levelType40)
               .putBoolean("LevelType50_bool", levelDialog.globals.levelType50).commit();
         ((PeakView) levelDialog.checkListener).peakData.needsRefresh = true;
         // The dialog closes only after the globals, the preferences and the reload flag are all
         // set.
         levelDialog.dialog.dismiss();
         return;
      default:
         // cancel() leaves the globals and preferences as they were and notifies any cancel
         // listener on the dialog.
         levelDialog.dialog.cancel();
         return;
      }
   }
}
