/*
 * Handles the two buttons of UserLocaleDialog: mode 0 saves the spinner choice and dismisses the
 * dialog, and any other mode cancels it.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public final class LanguageClickListener implements android.view.View.OnClickListener {
	public final int mode;
	public final UserLocaleDialog localeDialog;
	
	public LanguageClickListener(UserLocaleDialog dialog, int listenerType) {
		this.mode = listenerType;
		this.localeDialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		UserLocaleDialog dialog = localeDialog;
		switch (mode) {
		case 0:
			// Writes only when the selection changed. The spinner position itself is the stored
			// language value, kept in globals and under UserLanguage in the UserDefault
			// preferences, and commit writes synchronously.
			if (dialog.globals.UserLanguage_Int != dialog.localeSpinner.getSelectedItemPosition()) {
            dialog.globals.UserLanguage_Int = dialog.localeSpinner.getSelectedItemPosition();
            dialog.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putInt("UserLanguage", dialog.globals.UserLanguage_Int)
                    .commit();
         }
			dialog.dialog.dismiss();
			break;
		default:
			dialog.dialog.cancel();
			break;
		}
	}
}
