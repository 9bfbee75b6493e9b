package app.ui;

import com.daldalio.tw.MainActivity;

public final class MainPagerAdapter extends androidx.viewpager2.adapter.d_2 {
   public final MainActivity activity;

   public MainPagerAdapter(MainActivity activity, androidx.fragment.app.w_2 owner) {
      super(owner);
      // The activity reference lives as long as this adapter.
      this.activity = activity;
   }
}
