package app.ui;

import android.content.Context;

/**
 * Click listener for the OK and Cancel buttons of {@link DebugModeDialog}.
 *
 * <ul>
 *   <li>{@code 0} - OK: store the invisible-point, smart-determination
 *       and point-priority settings in SharedPreferences; when the
 *       invisible-point setting changed, flag the peak data for reload.
 *       Then dismiss the dialog.</li>
 *   <li>otherwise - Cancel: cancel the dialog.</li>
 * </ul>
 */
public final class InvisiblePointClickListener
        implements android.view.View.OnClickListener {

    /** Selects the branch of {@link #onClick}. */
    public final int action;

    /** Outer {@link DebugModeDialog} that owns the checkbox / spinner refs. */
    public final app.ui.DebugModeDialog owner;

    /**
     * @param debugDialog outer {@link DebugModeDialog} that owns the
     *                    checkbox / spinner refs.
     * @param code        switch value selecting the branch body.
     */
    public InvisiblePointClickListener(app.ui.DebugModeDialog debugDialog, int code) {
        this.action = code;
        this.owner = debugDialog;
    }

    @Override
    public void onClick(android.view.View view) {
        switch (action) {
            case 0: {
                // A reload is requested only when the invisible-point value actually changed. The
                // other two settings are stored without a reload.
                if (owner.globals.invisiblePoint != owner.basicCheckBox.isChecked()) {
                    owner.globals.invisiblePoint = owner.basicCheckBox.isChecked();
                    ((PeakView) owner.otherCheckBox).peakData.needsRefresh = true;
                }
                owner.globals.smartDetermination = owner.pointCheckBox.isChecked();
                // The spinner position is 0-based and is Spinner.INVALID_POSITION (-1) when
                // nothing is selected.
                owner.globals.priorityMode =
                        ((android.widget.Spinner) owner.levelCheckBox).getSelectedItemPosition();
                android.content.SharedPreferences.Editor edit = owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit();
                edit.putBoolean("InvisiblePoint_bool",    owner.globals.invisiblePoint);
                edit.putBoolean("SmartDetermination_bool", owner.globals.smartDetermination);
                edit.putInt    ("PointPriority_int",       owner.globals.priorityMode);
                // commit() writes synchronously before the dialog is dismissed.
                edit.commit();
                owner.dialog.dismiss();
                return;
            }
            default:
                // Cancel leaves both the settings and SharedPreferences unchanged.
                owner.dialog.cancel();
        }
    }
}
