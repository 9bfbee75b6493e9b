/*
 * Handles the buttons and the map-display checkbox of a LevelAndMapDialog, reading that dialog's
 * views and writing to the GlobalVariable it holds. The action code fixed at construction picks
 * the behavior. Submit validates the display amount, copies the map settings into the globals,
 * stores them in the UserDefault preferences and dismisses the dialog. Cancel cancels the dialog.
 * Any other code enables or disables the map controls to match the checkbox.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

// LevelAndMapDialog 的按鈕 callback：0 = 確認、1 = 取消、其他 = 地圖顯示勾選切換。
public final class MapDisplayClickListener implements View.OnClickListener {
	public final int action;
	public final LevelAndMapDialog holder;

	public MapDisplayClickListener(LevelAndMapDialog holder, int action) {
		this.action = action;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0: onSubmit(); break;
			case 1: holder.dialog.cancel(); break;
			default: onCheckChanged(); break;
		}
	}

	private void onSubmit() {
		GlobalVariable g = holder.globals;
		// 顯示數量檢查：
		try {
			// Integer.valueOf throws NumberFormatException on empty or non-numeric text, which
			// lands in the catch below.
			int amount = Integer.valueOf(((EditText) holder.amountEdit).getText().toString());
			// The accepted range is 10 to 300 inclusive: 301 trips this check, 9 trips the next
			// one, and 10 and 300 pass.
			if (amount > 300) {
				Toast.makeText(holder.context, holder.resources.getString(R.string.Setting_Map_DisplayAmount_MaxError),
					Toast.LENGTH_LONG).show();
				((EditText) holder.amountEdit).setError(
					holder.resources.getString(R.string.Setting_Map_DisplayAmount_MaxError));
				return;
			}
			if (amount < 10) {
				Toast.makeText(holder.context, holder.resources.getString(R.string.Setting_Map_DisplayAmount_MinError),
					Toast.LENGTH_LONG).show();
				((EditText) holder.amountEdit).setError(
					holder.resources.getString(R.string.Setting_Map_DisplayAmount_MinError));
				return;
			}
			// Set only after both bounds pass; each early return leaves the globals untouched and
			// the dialog open.
			g.mapDisplayAmount = amount;
		} catch (NumberFormatException e) {
			Toast toast = Toast.makeText(holder.context,
				holder.resources.getString(R.string.ErrorMsg_NonInteger), Toast.LENGTH_LONG);
			toast.show();
			((EditText) holder.amountEdit).setError(
				holder.resources.getString(R.string.ErrorMsg_NonInteger));
			return;
		}
		// 主要地圖設定：
		if (g.mapDisplay != holder.mapDisplayBox.isChecked())
			g.mapDisplay = holder.mapDisplayBox.isChecked();
		if (g.mapMode != ((Spinner) holder.modeSpinner).getSelectedItemPosition())
			g.mapMode = ((Spinner) holder.modeSpinner).getSelectedItemPosition();
		if (g.gMapType != ((Spinner) holder.mapTypeSpinner).getSelectedItemPosition())
			g.gMapType = ((Spinner) holder.mapTypeSpinner).getSelectedItemPosition();
		g.gMapMyLocation = holder.myLocationBox.isChecked();
		g.gMapMyLocationRealtime = holder.realtimeBox.isChecked();
		g.gMapLineToPeak = holder.lineToPeakBox.isChecked();
		g.gMapLineForAzimuth = holder.azimuthBox.isChecked();
		// 寫入設定檔：
		holder.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
			.putBoolean("MapDisplay_bool", g.mapDisplay)
			.putInt("MapMode_int", g.mapMode)
			.putInt("GMapType_int", g.gMapType)
			.putInt("MapDisplayAmount_int", g.mapDisplayAmount)
			.putBoolean("GMapMyLocation_bool", g.gMapMyLocation)
			.putBoolean("GMapMyLocationRealtime_bool", g.gMapMyLocationRealtime)
			.putBoolean("GMapLineToPeak_bool", g.gMapLineToPeak)
			.putBoolean("GMapLineForAzimuth_bool", g.gMapLineForAzimuth)
			.commit();
		// Reached only after commit has written all eight values synchronously.
		holder.dialog.dismiss();
	}

	private void onCheckChanged() {
		// The mode spinner stays disabled in both branches; the map type spinner, the amount field
		// and the four checkboxes follow the checkbox.
		if (holder.mapDisplayBox.isChecked()) {
			((Spinner) holder.modeSpinner).setEnabled(false);
			((Spinner) holder.mapTypeSpinner).setEnabled(true);
			((EditText) holder.amountEdit).setEnabled(true);
			holder.myLocationBox.setEnabled(true);
			holder.realtimeBox.setEnabled(true);
			holder.lineToPeakBox.setEnabled(true);
			holder.azimuthBox.setEnabled(true);

			// Turning map display on also shows a notice whose close button has no listener, so it
			// just dismisses.
			AlertDialog.Builder builder = new AlertDialog.Builder(holder.activity);
			builder.setMessage(holder.resources.getString(R.string.Setting_Map_Display_Alert))
				.setPositiveButton(R.string.Submit_Close, null)
				.setCancelable(false).create().show();
		} else {
			((Spinner) holder.modeSpinner).setEnabled(false);
			((Spinner) holder.mapTypeSpinner).setEnabled(false);
			((EditText) holder.amountEdit).setEnabled(false);
			holder.myLocationBox.setEnabled(false);
			holder.realtimeBox.setEnabled(false);
			holder.lineToPeakBox.setEnabled(false);
			holder.azimuthBox.setEnabled(false);
		}
	}
}
