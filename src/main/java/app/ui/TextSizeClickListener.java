/*
 * Handles the buttons of the text-size dialog: mode 0 applies and saves both spinner choices, and
 * any other mode cancels the dialog.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

public final class TextSizeClickListener implements android.view.View.OnClickListener {
	public final int mode;
	public final DisplaySettingsDialog textSizeDialog;
	
	public TextSizeClickListener(DisplaySettingsDialog dialog, int mode) {
		this.mode = mode;
		this.textSizeDialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		DisplaySettingsDialog dialog = textSizeDialog;
		switch (mode) {
		case 0:
			// Spinner positions, not sizes, are stored; primaryView gives the peak text size and
			// secondaryView the other text size.
			dialog.settings.peakTextSize = ((Spinner)dialog.primaryView).getSelectedItemPosition();
            dialog.settings.otherTextSize = ((Spinner)dialog.secondaryView).getSelectedItemPosition();
            dialog.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                .putInt("Text_Size_Peak", dialog.settings.peakTextSize)
                .putInt("Text_Size_Other", dialog.settings.otherTextSize).commit();
            ((PeakView)dialog.panelContext).initPaints();
            dialog.dialog.dismiss();
			break;
		default:
			dialog.dialog.cancel();
			break;
		}
	}
}
