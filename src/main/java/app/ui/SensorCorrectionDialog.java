/*
 * Builds the sensor angle correction dialog on a given Dialog. It sets the title, the cancelable
 * flag and the layout, then looks up the buttons, the three angle fields, the sensitivity spinner
 * and the calibration checkbox. It fills the spinner with levels 1 to 10 and wires OK and cancel
 * to SensorCorrectionClickListener instances, which read these public fields on click. The shared
 * GlobalVariable comes from the application context.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

// 感測器角度修正對話框。
public final class SensorCorrectionDialog {
	public final Dialog dialog;
	public final Activity activity;
	public final Context context;
	public final Resources resources;
	public final Button okButton;
	public final Button cancelButton;
	public final EditText azimuthEdit;
	public final EditText pitchEdit;
	public final EditText offsetEdit;
	public final Spinner sensitivitySpinner;
	public final GlobalVariable globals;
	public final CheckBox calibrationCheckBox;

	/**
	 * Field initializers run before the constructor body, so these listeners capture this while
	 * other fields are still unset. This works because they read the fields only when a button is
	 * clicked, after construction.
	 */
	public final SensorCorrectionClickListener okListener = new SensorCorrectionClickListener(this, 0);
	public final SensorCorrectionClickListener cancelListener = new SensorCorrectionClickListener(this, 1);

	public SensorCorrectionDialog(Dialog dialog, Context context, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
		this.context = context;
		this.resources = context.getResources();
		// The cast requires the app's Application object to be a GlobalVariable.
		this.globals = (GlobalVariable) context.getApplicationContext();

		dialog.setTitle(resources.getString(R.string.Setting_Format_AngleCorrection_Sensor));
		dialog.setCancelable(true);
		// The content view must be set before the findViewById calls below, which search this
		// layout.
		dialog.setContentView(R.layout.dialog_sensoranglecorrection);

		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
		azimuthEdit = (EditText) dialog.findViewById(R.id.Dlg_AngleOffset_Azimuth_EditText);
		pitchEdit = (EditText) dialog.findViewById(R.id.Dlg_AngleOffset_Pitch_EditText);
		offsetEdit = (EditText) dialog.findViewById(R.id.Dlg_AngleOffset_OffsetAngle_EditText);
		sensitivitySpinner = (Spinner) dialog.findViewById(R.id.Dlg_SensorSensitivity_Spinner);
		calibrationCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CompassCalibration_CheckBox);

		// Position i shows level i+1. Position 0 adds the sensitive label in parentheses, position
		// 9 adds the insensitive label, and the rest are bare numbers. The chosen position becomes
		// headingSmoothing on submit.
		String[] items = new String[10];
		for (int i = 0; i < 10; i++) {
			items[i] = "" + (i + 1);
			if (i == 0)
				items[i] += " (" + resources.getString(R.string.Setting_Sensor_Sensitivity_sensitive) + ")";
			else if (i == 9)
				items[i] += " (" + resources.getString(R.string.Setting_Sensor_Sensitivity_insensitive) + ")";
		}
		ArrayAdapter spinnerAdapter = new ArrayAdapter(context, R.layout.spinner_item, items);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
		sensitivitySpinner.setAdapter(spinnerAdapter);

		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}
}
