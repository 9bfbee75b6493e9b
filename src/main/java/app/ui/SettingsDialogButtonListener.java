/*
 * What target must be depends on action: 0 ignores it, 1 needs a GeoPromptRunnable whose
 * activity's peak data gets unlocked, and other codes need a MainActivity. A pair that does not
 * match fails with ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;

import com.daldalio.tw.MainActivity;

// 對話框按鈕 callback：0 = 關閉並結束程式、1 = 清除提示旗標並關閉、其他 = 取消並重設 MainActivity 的提示狀態。
public final class SettingsDialogButtonListener implements DialogInterface.OnClickListener {
	public final int action;
	public final Object target;

	public SettingsDialogButtonListener(int action, Object target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0:
				dialog.dismiss();
				System.exit(0);
				break;
			case 1:
				((GeoPromptRunnable) target).activity.peakView.peakData.locked = false;
				dialog.dismiss();
				break;
			default:
				// Unlike dismiss, cancel also fires the dialog's cancel listener.
				dialog.cancel();
				MainActivity activity = (MainActivity) target;
				activity.compassCalibration = false;
				activity.compassDone = true;
				activity.compassAD = null;
				break;
		}
	}
}
