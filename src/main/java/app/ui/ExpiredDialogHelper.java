/*
 * Shows an alert built from the version-expired title and description strings, with one close
 * button handled by ConfirmClickListener. The strings come from the Resources of the constructor's
 * context, not the context passed to showExpiredDialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;

import com.daldalio.tw.R;

// 版本過期提示對話框的輔助類別。
public final class ExpiredDialogHelper {
	public Resources resources = null;

	public ExpiredDialogHelper(Context context, int ignored) {
		this.resources = context.getResources();
	}

	public void showExpiredDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the back key and outside taps do not close it; the user leaves
		// through the positive button.
		builder.setCancelable(false);
		builder.setTitle(this.resources.getString(R.string.Msg_VersionExpired_Title));
		builder.setMessage(this.resources.getString(R.string.Msg_VersionExpired_Description));
		builder.setPositiveButton(this.resources.getString(R.string.Submit_Close), new ConfirmClickListener(this, 0, context));
		builder.create().show();
	}
}
