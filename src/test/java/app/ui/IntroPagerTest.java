/*
 * Robolectric tests for the first-run intro pager shown by a fresh MainActivity. setUp grants
 * camera and location permissions and binds a ForegroundService built by Robolectric, so onStart's
 * bind succeeds. It also stores view angles, so the camera preview does not need them from the
 * camera. Each test builds the activity through start(), which idles long enough for the delayed
 * turn to the saved page, and then reads the resumed page fragment. The "UserDefault" preferences
 * hold IntroLastPage between starts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.daldalio.tw.ForegroundService;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run intro pager as onResume shows it. */
@RunWith(RobolectricTestRunner.class)
public class IntroPagerTest {

  private GlobalVariable app;
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    app = (GlobalVariable) RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // The app's own preference file, which the tests read for IntroLastPage.
    prefs = app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
    // onStart binds the location service
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class),
        Robolectric.buildService(ForegroundService.class).create().get().onBind(new Intent()));
    // Robolectric's camera reports no view angles; CameraPreview reads them only while unset
    prefs.edit().putFloat("VisibleAngle_Horizontal", 60).putFloat("VisibleAngle_Vertical", 40).commit();
  }

  /** Starts the app and lets the delayed turn to the saved page (100 ms) and its scroll run. */
  private MainActivity start() {
    // setup() drives create, start, resume and visible; idling 1 s then covers the 100 ms delay
    // and the scroll that follows it.
    MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return screen;
  }

  private static void swipeLeft(ViewPager2 pager) {
    // A fake drag by the full width to the left moves to the next page; idling 1 s lets the settle
    // scroll finish.
    pager.beginFakeDrag();
    pager.fakeDragBy(-pager.getWidth());
    pager.endFakeDrag();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The page the pager shows: FragmentStateAdapter resumes only the current page's fragment. */
  private static IntroPageFragment shown(MainActivity screen) {
    // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is its
    // position.
    IntroPageFragment page = (IntroPageFragment) screen.getSupportFragmentManager()
        .findFragmentByTag("f" + screen.pagerView.getCurrentItem());
    assertTrue(page.isResumed());
    return page;
  }

  @Test
  public void firstRunShowsPageOneAndSwipesToTheClosingPage() {
    MainActivity screen = start();
    assertEquals(0, shown(screen).pageIndex);
    // Seven swipes move from page 0 to page 7, the closing page.
    for (int page = 1; page < 8; page++) {
      swipeLeft(screen.pagerView);
      assertEquals(page, shown(screen).pageIndex);
    }
    assertNotNull(shown(screen).getView().findViewById(R.id.button_intro_close));
    // the page reached is remembered for the next start
    assertEquals(7, prefs.getInt("IntroLastPage", 0));
    // Back is ignored while the pager shows
    screen.onBackPressed();
    // Back is ignored, so the activity is not finishing.
    assertFalse(screen.isFinishing());
  }

  @Test
  public void closeButtonEndsTheIntroForGood() {
    MainActivity screen = start();
    // Jumps straight to page 7 without animation; idling lets that page's fragment resume.
    screen.pagerView.setCurrentItem(7, false);
    shadowOf(Looper.getMainLooper()).idle();
    shown(screen).getView().findViewById(R.id.button_intro_close).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Closing removes the pager and its view and leaves the main layout attached.
    assertNull(screen.pagerView);
    assertNull(screen.findViewById(R.id.pager));
    assertTrue(screen.rootLayout.isAttachedToWindow());
    // A second activity started in the same test shows no pager either.
    MainActivity next = start();
    assertNull(next.pagerView);
    assertNull(next.findViewById(R.id.pager));
  }

  @Test
  public void savedPageIsShownAgain() {
    // Saved before start, so onResume turns to page 4.
    prefs.edit().putInt("IntroLastPage", 4).commit();
    MainActivity screen = start();
    assertEquals(4, shown(screen).pageIndex);
    // Showing the saved page stores it again, unchanged.
    assertEquals(4, prefs.getInt("IntroLastPage", 0));
  }
}
