/*
 * Decides, for the current position, whether to ask the user to fetch geographic data. It takes
 * the position from the user-set coordinates when UserSetGPS is true and from the PeakView
 * location otherwise, floors both to whole degrees, and asks a GeoAreaController whether that cell
 * needs data. If it does, a non-cancelable prompt hands Submit and Cancel to other listeners; if
 * not, it unlocks the peak data and posts a toast chosen by anyTileFound.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;

import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

public final class GeoPromptRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean anyTileFound;

    public GeoPromptRunnable(MainActivity activity, boolean anyTileFound) {
        this.activity = activity;
        this.anyTileFound = anyTileFound;
    }

    @Override public final void run() {
        MainActivity a = activity;
        Dialog dialog = new Dialog(a);
        GeoAreaController controller = new GeoAreaController(dialog, a.getApplicationContext(), a.peakView);

        int lat;
        double lng;
        if (a.globalVariable.UserSetGPS) {
            // Math.floor before the int cast keeps negative coordinates in the right cell: -33.4
            // becomes -34, where a plain cast would give -33.
            lat = (int) Math.floor(a.globalVariable.LastLatitude);
            lng = a.globalVariable.LastLongitude;
        } else {
            lat = (int) Math.floor(a.peakView.location.getLatitude());
            lng = a.peakView.location.getLongitude();
        }
        int lon = (int) Math.floor(lng);

        if (controller.needsGeoData(lat, lon)) {
            AlertDialog.Builder b = new AlertDialog.Builder(dialog.getContext());
            b.setTitle(a.getString(R.string.GeoData_Prompt_Title));
            b.setMessage(a.getString(R.string.GeoData_Prompt_Message));
            b.setCancelable(false);
            b.setPositiveButton(a.getString(R.string.Submit), new ConfirmClickListener(this, 2, controller));
            b.setNegativeButton(a.getString(R.string.Cancel), new SettingsDialogButtonListener(1, this));
            b.create().show();
        } else {
            // No prompt to clear the lock PeriodicTask set
            a.peakView.peakData.locked = false;
            // The toast depends on whether any tile around the position was found.
            if (anyTileFound) a.mainHandler.post(new NoDataToastRunnable(this, 0));
            else a.mainHandler.post(new NoDataToastRunnable(this, 1));
        }
    }
}
