package app.ui;

import com.daldalio.tw.MainActivity;

/**
 * Small {@link Runnable} bodies run for {@link MainActivity}, selected by
 * {@code action}.
 *
 * <ul>
 *   <li>{@code 0} - hide {@code mFocusView}.</li>
 *   <li>{@code 1} - move the pager to the saved page if it is not 0.</li>
 *   <li>{@code 2} - increment {@code mapPlusCount} and set
 *       {@code viewMode} to 12.</li>
 *   <li>otherwise - set {@code viewMode} to 2.</li>
 * </ul>
 */
public final class DelayedUiRunnable implements java.lang.Runnable {

    /** Selects the body that {@link #run} executes. */
    public final int action;

    /** {@link MainActivity} instance hosting this runnable. */
    public final MainActivity activity;

    public DelayedUiRunnable(MainActivity activity, int code) {
        this.action   = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                activity.mFocusView.setVisibility(android.view.View.INVISIBLE);
                return;
            }
            case 1: {
                int pageIndex = activity.globalVariable.IntroLastPage;
                // Index 0 is skipped; any other saved index is passed to the pager unchanged.
                if (pageIndex != 0) {
                    activity.pagerView.setCurrentItem(pageIndex);
                }
                return;
            }
            case 2: {
                // The count grows by one on each run and is never reset here.
                activity.mapPlusCount++;
                activity.viewMode = 12;
                return;
            }
            default:
                // Every code other than 0, 1 or 2 ends up here.
                activity.viewMode = 2;
        }
    }
}
