package app.ui;

import android.content.Context;
import android.content.Intent;

import com.daldalio.tw.MainActivity;

import permissions.PermissionHelper;

/**
 * Dialog button listener whose body is selected by {@code action}.
 *
 * <ul>
 *   <li>{@code 0} - open the market page of {@code com.daldalio.tw}
 *       using the {@link Context} in {@code data}, then dismiss.</li>
 *   <li>{@code 1} - pass the strings of the list in {@code data} to
 *       {@link PermissionHelper#requestPermissions} for the {@link MainActivity}
 *       in {@code target}.</li>
 *   <li>otherwise - dismiss, then refresh the {@link GeoAreaController}
 *       in {@code data} while the peak data is flagged as locked.</li>
 * </ul>
 */
public final class ConfirmClickListener
        implements android.content.DialogInterface.OnClickListener {

    /** Selects which body {@link #onClick} runs. */
    public final int action;

    /** First reference (MainActivity / GeoPromptRunnable). */
    public final Object target;

    /** Second reference (Context / list of strings / GeoAreaController). */
    public final Object data;

    /**
     * @param target first reference payload (see class javadoc).
     * @param code   switch value selecting the body.
     * @param data   second reference payload (see class javadoc).
     */
    public ConfirmClickListener(Object target, int code, Object data) {
        this.action = code;
        this.target = target;
        this.data   = data;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // startActivity throws ActivityNotFoundException when no installed app handles
                // market: URIs.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(android.net.Uri.parse(
                        "market://details?id=com.daldalio.tw"));
                ((Context) data).startActivity(intent);
                dialog.dismiss();
                return;
            }
            case 1: {
                MainActivity m = (MainActivity) target;
                java.util.List list = (java.util.List) data;
                // Every list element must be a String, otherwise toArray throws
                // ArrayStoreException. This branch does not dismiss the dialog.
                PermissionHelper.requestPermissions(m, (String[]) list.toArray(new String[list.size()]));
                return;
            }
            default: {
                dialog.dismiss();
                GeoPromptRunnable prompt = (GeoPromptRunnable) target;
                // The locked flag is set only for the synchronous refresh call. If refresh
                // throws, it stays true.
                prompt.activity.peakView.peakData.locked = true;
                ((GeoAreaController) data).refresh();
                prompt.activity.peakView.peakData.locked = false;
                return;
            }
        }
    }
}
