/*
 * Handles the three controls of the hand-entered position dialog, reading the owner's edit boxes
 * and checkbox at click time. OK parses longitude, latitude and altitude, converts the altitude
 * when unitSystem is 1, and checks each range in turn; the first failure marks its field and
 * returns with the dialog still open. A passing position goes into the shared settings object and
 * the UserDefault preferences, then the use-position flag is saved and the peak data is flagged
 * for refresh. The checkbox branch only keeps the edit boxes' enabled state in step with the box.
 */
package app.ui;

import android.content.Context;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

/**
 * Click listener for the buttons and the checkbox of {@link UserGpsDialog}.
 *
 * <ul>
 *   <li>{@code 0} - OK: validate and store the entered position, then dismiss.</li>
 *   <li>{@code 1} - Cancel: cancel the dialog.</li>
 *   <li>otherwise - checkbox: enable or disable the three edit boxes.</li>
 * </ul>
 */
public final class GpsDialogClickListener implements android.view.View.OnClickListener {

    /** Selects which branch of {@link #onClick} runs. */
    public final int action;

    /** Dialog that owns the views read here. */
    public final app.ui.UserGpsDialog owner;

    public GpsDialogClickListener(app.ui.UserGpsDialog owner, int action) {
        this.action = action;
        this.owner  = owner;
    }

    @Override
    public void onClick(android.view.View v) {
        // UserGpsDialog builds one instance per control, passing 0 for OK, 1 for Cancel and 2 for
        // the checkbox.
        switch (action) {
            case 0: {
                GlobalVariable gv = owner.settings;
                android.widget.EditText altitudeEdit = owner.altitudeEdit;
                android.widget.EditText latitudeEdit = owner.latitudeEdit;
                android.widget.EditText longitudeEdit = owner.longitudeEdit;
                android.content.Context ctx = owner.context;
                android.content.res.Resources res = owner.resources;
                // The flag is stored only once the position passes the checks below, so a failed
                // entry changes nothing.
                boolean useUserGps = owner.useGpsCheckBox.isChecked();
                // With the box cleared, nothing is parsed and the stored position is kept; only
                // the flag changes below.
                if (useUserGps) {
                    try {
                        // Text that does not parse as a double throws NumberFormatException. The
                        // handler at the end marks all three fields, because it cannot tell which
                        // one failed.
                        double lon = Double.valueOf(longitudeEdit.getText().toString());
                        double lat = Double.valueOf(latitudeEdit.getText().toString());
                        double alt = Double.valueOf(altitudeEdit.getText().toString());
                        // Altitude entered in feet is converted to metres.
                        if (gv.unitSystem == 1) {
                            // For example, 1000 ft becomes 304.8 m. The range check below applies
                            // to the converted value, so the altitude limit is 100000 m in either
                            // unit.
                            alt *= 0.3048;
                        }
                        // Checks run longitude, then latitude, then altitude; the bounds are
                        // inclusive, so 180.0 and -90.0 pass.
                        if (!(lon > 180.0 || lon < -180.0)) {
                            if (!(lat > 90.0 || lat < -90.0)) {
                                if (!(alt > 100000.0 || alt < -100000.0)) {
                                    gv.LastLongitude = lon;
                                    gv.LastLatitude = lat;
                                    gv.LastAltitude = alt;
                                    // Each double is stored as its raw long bits because
                                    // SharedPreferences has no double type; reading it back needs
                                    // Double.longBitsToDouble.
                                    owner.activity
                                            .getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                                            .edit()
                                            .putLong("LastLongitude2", Double.doubleToLongBits(gv.LastLongitude))
                                            .putLong("LastLatitude2",  Double.doubleToLongBits(gv.LastLatitude))
                                            .putLong("LastAltitude2",  Double.doubleToLongBits(gv.LastAltitude))
                                            .commit();
                                } else {
                                    // The return keeps the dialog open so the value can be
                                    // corrected.
                                    android.widget.Toast.makeText(ctx,
                                            res.getString(R.string.Setting_UserSetGPS_Error_Altitude), android.widget.Toast.LENGTH_LONG)
                                            .show();
                                    altitudeEdit.setError(res.getString(R.string.Setting_UserSetGPS_Error_Altitude));
                                    // setError marks the field itself in addition to the toast.
                                    return;
                                }
                            } else {
                                android.widget.Toast.makeText(ctx,
                                        res.getString(R.string.Setting_UserSetGPS_Error_Latitude), android.widget.Toast.LENGTH_LONG)
                                        .show();
                                latitudeEdit.setError(res.getString(R.string.Setting_UserSetGPS_Error_Latitude));
                                return;
                            }
                        } else {
                            android.widget.Toast.makeText(ctx,
                                    res.getString(R.string.Setting_UserSetGPS_Error_Longitude), android.widget.Toast.LENGTH_LONG)
                                    .show();
                            longitudeEdit.setError(res.getString(R.string.Setting_UserSetGPS_Error_Longitude));
                            return;
                        }
                    } catch (NumberFormatException nfe) {
                        android.widget.Toast.makeText(ctx,
                                res.getString(R.string.Setting_UserSetGPS_Error_NotFloat), android.widget.Toast.LENGTH_LONG)
                                .show();
                        longitudeEdit.setError(res.getString(R.string.Setting_UserSetGPS_Error_NotFloat));
                        latitudeEdit.setError(res.getString(R.string.Setting_UserSetGPS_Error_NotFloat));
                        altitudeEdit.setError(res.getString(R.string.Setting_UserSetGPS_Error_NotFloat));
                        return;
                    }
                }
                // Reached on success or when the box is cleared; in both cases the flag and its
                // stored copy now match the checkbox.
                gv.UserSetGPS = useUserGps;
                owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                        .putBoolean("UserSetGPS", gv.UserSetGPS).commit();
                // The host view's peak data is flagged for refresh whether or not the position
                // changed.
                owner.host.peakData.needsRefresh = true;
                owner.dialog.dismiss();
                break;
            }
            case 1:
                // Settings, preferences and the peak data are left untouched.
                owner.dialog.cancel();
                break;
            default: {
                // The checkbox has already toggled when its click listener runs, so the edit boxes
                // follow its new state.
                boolean checked = owner.useGpsCheckBox.isChecked();
                android.widget.EditText altEdit = owner.altitudeEdit;
                android.widget.EditText lonEdit = owner.longitudeEdit;
                android.widget.EditText latEdit = owner.latitudeEdit;
                if (checked) {
                    latEdit.setEnabled(true);
                    lonEdit.setEnabled(true);
                    altEdit.setEnabled(true);
                } else {
                    latEdit.setEnabled(false);
                    lonEdit.setEnabled(false);
                    altEdit.setEnabled(false);
                }
                break;
            }
        }
    }
}
