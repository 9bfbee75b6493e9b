package app.ui;

import android.view.View;
import android.widget.CheckBox;

/**
 * Action 0 copies the eight checkbox states into globalVariable and persists them. Any other
 * action cancels without saving.
 */
public final class SettingsSaveClickListener implements View.OnClickListener {
   public final int action;
   public final LevelTypeDialog levelDialog;

   public SettingsSaveClickListener(LevelTypeDialog levelDialog, int action) {
      this.action = action;
      this.levelDialog = levelDialog;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      LevelTypeDialog levelDialog = this.levelDialog;
      switch (action) {
      case 0:
         // Globals are set before commit(), so the running view sees the new values even if the
         // preference write fails.
         levelDialog.globalVariable.level11 = levelDialog.levelType11CheckBox.isChecked();
         levelDialog.globalVariable.level12 = levelDialog.levelType12CheckBox.isChecked();
         levelDialog.globalVariable.level10 = levelDialog.levelType10CheckBox.isChecked();
         levelDialog.globalVariable.level21 = levelDialog.levelType21CheckBox.isChecked();
         levelDialog.globalVariable.level20 = levelDialog.levelType20CheckBox.isChecked();
         levelDialog.globalVariable.levelType30 = ((CheckBox) levelDialog.levelType30CheckBox).isChecked();
         levelDialog.globalVariable.levelType40 = ((CheckBox) levelDialog.levelType40CheckBox).isChecked();
         levelDialog.globalVariable.levelType50 = ((CheckBox) levelDialog.levelType50CheckBox).isChecked();
         // commit() writes synchronously, and a false result is ignored.
         levelDialog.context.getSharedPreferences("UserDefault", 0).edit()
               .putBoolean("LevelType11_bool", levelDialog.globalVariable.level11)
               .putBoolean("LevelType12_bool", levelDialog.globalVariable.level12)
               .putBoolean("LevelType10_bool", levelDialog.globalVariable.level10)
               .putBoolean("LevelType21_bool", levelDialog.globalVariable.level21)
               .putBoolean("LevelType20_bool", levelDialog.globalVariable.level20)
               .putBoolean("LevelType30_bool", levelDialog.globalVariable.levelType30)
               .putBoolean("LevelType40_bool", levelDialog.globalVariable.levelType40)
               .putBoolean("LevelType50_bool", levelDialog.globalVariable.levelType50).commit();
         ((PeakView) levelDialog.peakView).renderer.needsRedraw = true;
         // The dialog closes only after the globals, the preferences and the redraw flag are all
         // set.
         levelDialog.dialog.dismiss();
         return;
      default:
         levelDialog.dialog.cancel();
         return;
      }
   }
}
