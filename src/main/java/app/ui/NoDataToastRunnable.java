package app.ui;

import com.daldalio.tw.R;

/**
 * Shows a "no data" toast for {@link GeoPromptRunnable}.
 *
 * <ul>
 *   <li>{@code 0} - toast {@code GeoData_Prompt_CenterNoData}.</li>
 *   <li>otherwise - toast {@code GeoData_Prompt_AroundNoData}.</li>
 * </ul>
 */
public final class NoDataToastRunnable implements java.lang.Runnable {

    /** Selects the toast string. */
    public final int action;

    /** Outer {@link GeoPromptRunnable} whose {@code activity} field is
     * used for the toast. */
    public final app.ui.GeoPromptRunnable owner;

    /**
     * @param owner outer {@link GeoPromptRunnable}; its {@code activity}
     *              field is the toast context.
     * @param code  switch value selecting the toast string.
     */
    public NoDataToastRunnable(app.ui.GeoPromptRunnable owner, int code) {
        this.action = code;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // The application context is used so the toast does not keep the activity.
                android.widget.Toast.makeText(
                        owner.activity.getApplicationContext(),
                        owner.activity.getString(
                                R.string.GeoData_Prompt_CenterNoData),
                        android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            default:
                // Every code other than 0 shows the "around" message.
                android.widget.Toast.makeText(
                        owner.activity.getApplicationContext(),
                        owner.activity.getString(
                                R.string.GeoData_Prompt_AroundNoData),
                        android.widget.Toast.LENGTH_LONG).show();
        }
    }
}
