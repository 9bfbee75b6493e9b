/*
 * Dispatches a click by code to close either the settings list or the intro. The target's type
 * must match the code, or the cast throws ClassCastException.
 */
package app.ui.misc;

import android.content.Context;
import android.view.View;

import com.daldalio.tw.MainActivity;

import app.ui.IntroPageFragment;
import app.ui.SettingsListDialog;

/**
 * Code 1: the close button of the settings list (target SettingsListDialog). Code 2: the close
 * button on the last intro page (target IntroPageFragment).
 */
public final class ModeClickListener implements View.OnClickListener {
   public final int code;
   public final Object target;

   public ModeClickListener(int code, Object target) {
      this.code = code;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      switch (code) {
      case 1:
         // cancel, not dismiss, so the list's CancelDispatchListener re-applies the settings and
         // restarts the preview.
         ((SettingsListDialog) target).dialog.cancel();
         return;
      default: {
         IntroPageFragment page = (IntroPageFragment) target;
         MainActivity activity = page.activity;
         // The intro is done: it is not shown again on the next start, and a replay starts at the
         // first page.
         page.globals.IntroFlag = true;
         page.globals.IntroLastPage = 0;
         // commit writes both values together and synchronously before the screen changes.
         activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
               .putBoolean("IntroFlag", true)
               .putInt("IntroLastPage", 0).commit();
         // Back is ignored while pagerView is set.
         activity.pagerView = null;
         // onResume builds rootLayout (the camera screen) only once the permissions are settled.
         if (activity.rootLayout != null) {
            // Reuses the camera screen that was already built, without restarting the activity.
            activity.setContentView(activity.rootLayout);
         } else {
            // recreate rebuilds the activity, so onResume can build the camera screen once
            // permissions are settled.
            activity.recreate();
         }
         return;
      }
      }
   }
}
