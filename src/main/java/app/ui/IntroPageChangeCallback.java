/*
 * Saves the intro pager's current page when code is 2. The first selection report is skipped, and
 * each later one is stored both in the activity's globalVariable and in the UserDefault
 * preferences, so the intro can reopen on that page.
 */
package app.ui;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.daldalio.tw.MainActivity;

/**
 * The app's page-change callback; code selects the body.
 * Code 2, target MainActivity: remembers the intro page shown in IntroLastPage and in pref
 * "IntroLastPage", where loadSettings reads it and DelayedUiRunnable 1 turns the pager back to it.
 */
public final class IntroPageChangeCallback extends ViewPager2.OnPageChangeCallback {
   public final int code;
   public final Object target;
   /**
    * Starts false and is set by the first onPageSelected call, so only that one report is ignored
    * for the life of this callback.
    */
   private boolean filled;

   public IntroPageChangeCallback(int code, Object target) {
      this.code = code;
      this.target = target;
   }

   @Override
   public void onPageSelected(int position) {
      if (code == 2) {
         // The first report comes when the pager fills (page 0), before DelayedUiRunnable 1 has
         // turned it to the saved page; keeping it would overwrite the page being restored.
         if (!filled) {
            filled = true;
            return;
         }
         MainActivity activity = (MainActivity) target;
         activity.globalVariable.IntroLastPage = position;
         // commit writes the preference synchronously before returning, so the saved page is on
         // disk before the next swipe is reported.
         activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("IntroLastPage", position).commit();
      }
   }
}
