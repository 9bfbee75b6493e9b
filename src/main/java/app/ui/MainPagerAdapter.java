package app.ui;

import com.daldalio.tw.MainActivity;

public final class MainPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
   public final MainActivity activity;

   public MainPagerAdapter(MainActivity activity, androidx.fragment.app.FragmentActivity owner) {
      super(owner);
      // The activity reference lives as long as this adapter.
      this.activity = activity;
   }

   // Pages 0 to 6 are the fixed intro layouts; page 7 is the closing page (intro_05).
   @Override
   public androidx.fragment.app.Fragment createFragment(int position) {
      return new IntroPageFragment(position, activity, activity, activity.rootLayout);
   }

   @Override
   public int getItemCount() {
      return 8;
   }
}
