/*
 * Builds a language picker inside a caller-supplied Dialog: a spinner of 19 entries with a
 * system-language entry first, plus OK and Cancel buttons. OK goes to LanguageClickListener mode
 * 0, which stores the selected position as the user language, and Cancel goes to mode 1, which
 * cancels the dialog. The instance only holds references for those listeners to read when clicked.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

public final class UserLocaleDialog {
	public final Dialog dialog;
	public final Spinner localeSpinner;
	public final GlobalVariable globals;
	public final Activity activity;

	public UserLocaleDialog(Dialog dialog, Context context, Activity activity) {
		// The listeners are made before any field is set; that works because they read dialog,
		// globals and localeSpinner only inside onClick.
		final LanguageClickListener okListener = new LanguageClickListener(this, 0);
		final LanguageClickListener cancelListener = new LanguageClickListener(this, 1);
		this.dialog = dialog;
		this.activity = activity;
		
		String[] langArray = new String[19];
		
		Resources resources = context.getResources();
		
		globals = (GlobalVariable)context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_UserLocale));
		dialog.setCancelable(true);
		// The content view must be in place before the findViewById calls, which search the
		// dialog's content.
		dialog.setContentView(R.layout.dialog_userlocale);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		final Button okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
		final Button cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
		// Nothing here preselects globals.UserLanguage_Int; SettingsItemClickListener does before
		// showing.
		localeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_UserLocale_Spinner1);
				
		// The array index is the value saved as the user language, so 0 means the system language,
		// and reordering or inserting entries changes what already stored values select.
		langArray[0] = resources.getString(R.string.Setting_UserLocale_SystemLanguage);
		langArray[1] = "Bahasa Indonesia [*]";
		langArray[2] = "Deutsch";
		langArray[3] = "English";
		langArray[4] = "Espa\u00f1ol [*]";
		langArray[5] = "Fran\u00e7ais";
		langArray[6] = "Italiano";
		langArray[7] = "Nederlands [*]";
		langArray[8] = "Portugu\u00eas [*]";
		langArray[9] = "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac [*]";
		langArray[10] = "\u0420\u0443\u0441\u0441\u043a\u0438\u0439 [*]";
		langArray[11] = "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430 [*]";
		langArray[12] = "\u0627\u0644\u0639\u0631\u0628\u064a\u0629 [*]";
		langArray[13] = "\u0e44\u0e17\u0e22";
		langArray[14] = "\ud55c\uad6d\uc5b4 [*]";
		langArray[15] = "\u4e2d\u6587(\u7e41\u9ad4)";
		langArray[16] = "\u4e2d\u6587(\u9999\u6e2f)";
		langArray[17] = "\u4e2d\u6587(\u7b80\u4f53)";
		langArray[18] = "\u65e5\u672c\u8a9e";
        // The same spinner_item layout serves both the closed spinner and its drop-down rows.
        final ArrayAdapter langAdapter = new ArrayAdapter(context, R.layout.spinner_item, langArray);
        langAdapter.setDropDownViewResource(R.layout.spinner_item);		
		localeSpinner.setAdapter(langAdapter);
		
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}
}
