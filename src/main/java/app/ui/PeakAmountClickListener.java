/*
 * Handles the OK and cancel buttons of a DisplaySettingsDialog. On OK it validates two integer
 * fields, the import amount and the label display amount. It writes them to the dialog's settings
 * object and to the UserDefault preferences, then flags the owning PeakView's data for reload if
 * the import amount changed. An invalid field gets a toast and an error mark, and the dialog stays
 * open.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daldalio.tw.R;

// DisplaySettingsDialog 的按鈕 callback：0 = 確認、其他 = 取消。
public final class PeakAmountClickListener implements View.OnClickListener {
	public final int action;
	public final DisplaySettingsDialog holder;

	public PeakAmountClickListener(DisplaySettingsDialog holder, int action) {
		this.action = action;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (action == 0) onSubmit();
		else holder.dialog.cancel();
	}

	private void onSubmit() {
		int importAmount;

		// 數量檢查：
		try {
			// The import amount must be 100 to 10000 inclusive. It is checked in full before the
			// second field is parsed, so an error here hides any problem in the display amount.
			int amount = Integer.valueOf(((EditText) holder.primaryView).getText().toString());
			if (amount > 10000) {
				Toast.makeText((Context) holder.panelContext, holder.resources.getString(R.string.Setting_PeakAmount_ImportAmount_MaxError),
					Toast.LENGTH_LONG).show();
				((EditText) holder.primaryView).setError(
					holder.resources.getString(R.string.Setting_PeakAmount_ImportAmount_MaxError));
				return;
			}
			if (amount < 100) {
				Toast.makeText((Context) holder.panelContext, holder.resources.getString(R.string.Setting_PeakAmount_ImportAmount_MinError),
					Toast.LENGTH_LONG).show();
				((EditText) holder.primaryView).setError(
					holder.resources.getString(R.string.Setting_PeakAmount_ImportAmount_MinError));
				return;
			}
			// Keeps the previous import amount before it is overwritten, for the reload check at
			// the end. Example: old 500 and new 800 set needsRefresh; submitting 500 again leaves
			// it as is.
			importAmount = holder.settings.importAmount;

			int amount2 = Integer.valueOf(((EditText) holder.secondaryView).getText().toString());
			// The display amount must be 10 to 100 inclusive.
			if (amount2 > 100) {
				Toast.makeText((Context) holder.panelContext, holder.resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MaxError),
					Toast.LENGTH_LONG).show();
				((EditText) holder.secondaryView).setError(
					holder.resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MaxError));
				return;
			}
			if (amount2 < 10) {
				Toast.makeText((Context) holder.panelContext, holder.resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MinError),
					Toast.LENGTH_LONG).show();
				((EditText) holder.secondaryView).setError(
					holder.resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MinError));
				return;
			}
			// Both settings change only after both fields pass, so a rejected submit keeps the old
			// pair.
			holder.settings.importAmount = amount;
			holder.settings.maxLabels = amount2;
		} catch (NumberFormatException e) {
			// The parse failure may come from either field, so both fields get the error mark.
			Toast.makeText((Context) holder.panelContext,
				holder.resources.getString(R.string.ErrorMsg_NonInteger), Toast.LENGTH_LONG).show();
			((EditText) holder.primaryView).setError(holder.resources.getString(R.string.ErrorMsg_NonInteger));
			((EditText) holder.secondaryView).setError(holder.resources.getString(R.string.ErrorMsg_NonInteger));
			return;
		}

		// 寫入設定檔資料：
		holder.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
			.putInt("ImportAmount", holder.settings.importAmount)
			.putInt("DisplayAmount", holder.settings.maxLabels)
			.commit();

		// 匯入數量變更時，標記尋山面板需重新載入：
		if (holder.settings.importAmount != importAmount)
			((PeakView) holder.panelOwner).peakData.needsRefresh = true;

		holder.dialog.dismiss();
	}
}
