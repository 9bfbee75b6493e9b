/*
 * Applies or discards the unit choice in SettingsDialog. Action 0 stores 0 for metric or 1
 * otherwise in the globals and preferences, then dismisses. Any other action cancels the dialog.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import com.daldalio.tw.R;

public final class UnitFormatClickListener implements View.OnClickListener {
   public final int action;
   public final SettingsDialog settingsDialog;

   public UnitFormatClickListener(SettingsDialog settingsDialog, int action) {
      this.action = action;
      this.settingsDialog = settingsDialog;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      SettingsDialog settingsDialog = this.settingsDialog;
      switch (action) {
      case 0:
         // Any other checked button, or none checked (-1), selects 1.
         if (((RadioGroup) settingsDialog.firstInput).getCheckedRadioButtonId() == R.id.UnitType_Metric_RadioButton) {
            settingsDialog.globals.unitSystem = 0;
         } else {
            settingsDialog.globals.unitSystem = 1;
         }
         // commit() writes the value synchronously before the dialog is dismissed.
         settingsDialog.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
               .putInt("Unit_Format_Spinner1", settingsDialog.globals.unitSystem).commit();
         settingsDialog.dialog.dismiss();
         return;
      default:
         settingsDialog.dialog.cancel();
         return;
      }
   }
}
