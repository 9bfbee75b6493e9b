/*
 * Handles the OK and cancel buttons of a SensorCorrectionDialog. On OK it parses the three angle
 * fields and checks their ranges. It then copies them, with the sensitivity choice and the
 * calibration flag, into the shared GlobalVariable and derives the sensor interval. Finally it
 * saves the values to the UserDefault preferences and dismisses. The first failing field gets a
 * toast and an error mark, and the submit stops there.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

// SensorCorrectionDialog 的按鈕 callback：0 = 確認、其他 = 取消。
public final class SensorCorrectionClickListener implements View.OnClickListener {
	public final int action;
	public final SensorCorrectionDialog holder;

	public SensorCorrectionClickListener(SensorCorrectionDialog holder, int action) {
		this.action = action;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (action == 0) onSubmit();
		else holder.dialog.cancel();
	}

	private void onSubmit() {
		float azimuth;
		float pitch;
		float offset;

		// Nested tries parse azimuth, pitch and offset in that order, so a parse failure marks
		// exactly the field that failed; once one fails, later fields are not parsed.
		try {
			azimuth = Float.valueOf(holder.azimuthEdit.getText().toString());
			try {
				pitch = Float.valueOf(holder.pitchEdit.getText().toString());
				try {
					offset = Float.valueOf(holder.offsetEdit.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(holder.context,
						holder.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
					holder.offsetEdit.setError(holder.resources.getString(R.string.ErrorMsg_NonFloat));
					return;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(holder.context,
					holder.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
				holder.pitchEdit.setError(holder.resources.getString(R.string.ErrorMsg_NonFloat));
				return;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(holder.context,
				holder.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
			holder.azimuthEdit.setError(holder.resources.getString(R.string.ErrorMsg_NonFloat));
			return;
		}

		// Azimuth must lie in [0, 360): 0 and 359.9 pass, while 360 and -0.1 are rejected.
		if (azimuth >= 360.0f || azimuth < 0.0f) {
			Toast.makeText(holder.context,
				holder.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
			holder.azimuthEdit.setError(holder.resources.getString(R.string.ErrorMsg_OutOfRange));
			return;
		}
		// Pitch here and offset below must lie strictly between -90 and 90; both ends are
		// rejected.
		if (pitch >= 90.0f || pitch <= -90.0f) {
			Toast.makeText(holder.context,
				holder.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
			holder.pitchEdit.setError(holder.resources.getString(R.string.ErrorMsg_OutOfRange));
			return;
		}
		if (offset >= 90.0f || offset <= -90.0f) {
			Toast.makeText(holder.context,
				holder.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
			holder.offsetEdit.setError(holder.resources.getString(R.string.ErrorMsg_OutOfRange));
			return;
		}

		// Reached only when all three values parsed and passed their ranges, so this method writes
		// either the full set or nothing.
		GlobalVariable globals = holder.globals;
		globals.azimuthOffset = azimuth;
		globals.angleOffsetPitch = pitch;
		globals.offsetAngle = offset;
		globals.headingSmoothing = holder.sensitivitySpinner.getSelectedItemPosition();
		// Spinner positions 0 to 9 give 20 to 200; position 4 gives 100. SensorMinTime is not
		// among the saved keys; only headingSmoothing, from which it is computed, is saved below.
		globals.SensorMinTime = (globals.headingSmoothing + 1) * 20;
		globals.CompassCalibrationDetect_bool = holder.calibrationCheckBox.isChecked();

		holder.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
			.putFloat("AngleOffset_Azimuth", globals.azimuthOffset)
			.putFloat("AngleOffset_Pitch", globals.angleOffsetPitch)
			.putFloat("AngleOffset_OffsetAngle", globals.offsetAngle)
			.putInt("SensorSensitivity", globals.headingSmoothing)
			.putBoolean("CompassCalibrationDetect_bool", globals.CompassCalibrationDetect_bool)
			.commit();
		holder.dialog.dismiss();
	}
}
