/*
 * Validates and saves the camera's horizontal and vertical visible angles from the visible-angle
 * dialog. On action 0 each field is parsed separately, so a bad value is reported on that field
 * only, with both a toast and an error mark, and each angle must lie between 10 and 180 degrees
 * inclusive. Accepted angles are stored in GlobalVariable, converted into zoomed angles using
 * NowValue and saved to the UserDefault preferences, and then the dialog is dismissed; any other
 * action cancels.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

public final class VisibleAngleClickListener implements View.OnClickListener {
    public final SettingsDialog dialog;
    public final int action;

    public VisibleAngleClickListener(SettingsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        SettingsDialog d = dialog;
        switch (action) {
            case 0: {
                float hAngle, vAngle;

                try {
                    hAngle = Float.valueOf(((EditText) d.firstInput).getText().toString());
                } catch (NumberFormatException e) {
                    // alternateView holds the Context given to this dialog's constructor, so it
                    // serves as the toast's context.
                    Toast.makeText((Context) d.alternateView, d.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                    ((EditText) d.firstInput).setError(d.resources.getString(R.string.ErrorMsg_NonFloat));
                    return;
                }
                try {
                    vAngle = Float.valueOf(((EditText) d.secondInput).getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText((Context) d.alternateView, d.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                    ((EditText) d.secondInput).setError(d.resources.getString(R.string.ErrorMsg_NonFloat));
                    return;
                }

                // The range is inclusive: 10 and 180 pass, while 9.9 and 180.1 are rejected.
                if (hAngle > 180.0f || hAngle < 10.0f) {
                    Toast.makeText((Context) d.alternateView, d.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                    ((EditText) d.firstInput).setError(d.resources.getString(R.string.ErrorMsg_OutOfRange));
                    return;
                }

                if (vAngle > 180.0f || vAngle < 10.0f) {
                    Toast.makeText((Context) d.alternateView, d.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                    ((EditText) d.secondInput).setError(d.resources.getString(R.string.ErrorMsg_OutOfRange));
                    return;
                }

                GlobalVariable g = d.globals;
                g.visibleAngleHorizontal = hAngle;
                g.visibleAngleVertical = vAngle;
                // Scale the tangent of each half angle by the zoom ratio and convert back to a full angle
                g.VisibleAngle_Horizontal_Default = (float) Math.toDegrees(Math.atan(Math.tan((g.visibleAngleHorizontal / 2.0f) * Math.PI / 180.0) / g.NowValue)) * 2.0f;
                // Example: 60° at NowValue 2 gives tan 30° = 0.577, divided by 2 gives 0.289,
                // whose atan is 16.1°, doubled to 32.2°; a NowValue of 1 leaves the angle
                // unchanged.
                g.verticalFov = (float) Math.toDegrees(Math.atan(Math.tan((g.visibleAngleVertical / 2.0f) * Math.PI / 180.0) / g.NowValue)) * 2.0f;

                // Only the unzoomed angles are persisted; the zoomed values are derived from them
                // and NowValue.
                d.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                    .edit().putFloat("VisibleAngle_Horizontal", g.visibleAngleHorizontal)
                    .putFloat("VisibleAngle_Vertical", g.visibleAngleVertical).commit();
                d.dialog.dismiss();
                return;
            }
            default: d.dialog.cancel();
        }
    }
}
