/*
 * Drives MainActivity under Robolectric on the device AppHost builds. It checks what start-up,
 * permissions, sensor readings, buttons, touch, pausing and the periodic tasks leave in the
 * activity, in GlobalVariable and in the UserDefault preferences. Each test either calls start()
 * or builds the activity itself. It then feeds input through AppHost.sense, simulated fixes or
 * synthetic MotionEvents, and idles the main looper so posted work runs before it asserts. The
 * screen field holds the controller so stopTimers can cancel the timers the activity starts.
 */
package com.daldalio.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.ui.GeoPromptRunnable;
import app.ui.GeoTileWriter;
import app.ui.PeakFinder;
import app.ui.PeriodicTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The camera screen: permissions, the overlay it builds, sensors, buttons, touch, saved state, expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CameraParameters.class)
public class MainActivityTest {

   /** Flat, screen up, magnetic north along the device's x axis: azimuth 270 on a portrait-natural device. */
   private static final float[] FLAT = {0f, 0f, 9.81f};
   private static final float[] NORTH_X = {20f, 0f, -40f};
   /** Held upright with the camera level, facing magnetic north (as the start command holds it). */
   private static final float[] UPRIGHT = {9.81f, 0f, 0f};
   private static final float[] FACING_NORTH = {-40f, 0f, -25f};

   /** Camera.open fails, as on a device whose camera is missing or taken. */
   @Implements(Camera.class)
   public static class NoCamera extends ShadowCamera {
      @Implementation
      protected static Camera open() {
         // Throwing from the static open sends the activity down its no-camera path: a toast,
         // finish, and no peakView.
         throw new RuntimeException("Fail to connect to camera service");
      }
   }

   private GlobalVariable app;
   private ActivityController<MainActivity> screen;

   @Before
   public void setUp() {
      app = AppHost.prepare(true);
   }

   @After
   public void stopTimers() {
      // The null checks cover tests that never started the activity, or where refused permissions
      // meant no timer was created.
      if (screen != null && screen.get().sensorTimer != null) {
         screen.get().sensorTimer.cancel();
         screen.get().refreshTimer.cancel();
      }
   }

   /**
    * Launches through AppHost and keeps the controller in screen so that stopTimers can reach it.
    */
   private MainActivity start() {
      screen = AppHost.launch();
      // sensor readings are throttled by the wall clock, which the tests do not move
      app.SensorMinTime = 0;
      return screen.get();
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   private SharedPreferences prefs() {
      return app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
   }

   /**
    * Sends the flat accelerometer reading with the given magnetometer reading the given number of
    * times. The orientation tests send 20 before comparing angles to within 0.1 degree.
    */
   private static void sense(float[] magnetometer, int times) {
      for (int i = 0; i < times; i++) AppHost.sense(FLAT, magnetometer);
   }

   /**
    * Collects the ImageButtons in rootLayout's child order. The tests rely on that order: 0 exit,
    * 1 settings, 2 azimuth pause, 3 up/down pause, 4 reload, 5 peak-eye.
    */
   private static List<ImageButton> buttons(MainActivity a) {
      List<ImageButton> list = new ArrayList<>();
      for (int i = 0; i < a.rootLayout.getChildCount(); i++) {
         if (a.rootLayout.getChildAt(i) instanceof ImageButton) list.add((ImageButton) a.rootLayout.getChildAt(i));
      }
      return list;
   }

   private static int icon(ImageButton button) {
      // Returns the resource id that the button's current drawable was made from, so a test can
      // tell which icon shows after a toggle.
      return shadowOf(button.getDrawable()).getCreatedFromResId();
   }

   private static void touch(MainActivity a, int action, float... xy) {
      // Each x, y pair becomes one pointer whose id is its index, so four values make a
      // two-pointer event; an odd trailing value is dropped.
      int n = xy.length / 2;
      MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
      MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
      for (int i = 0; i < n; i++) {
         props[i] = new MotionEvent.PointerProperties();
         props[i].id = i;
         coords[i] = new MotionEvent.PointerCoords();
         coords[i].x = xy[2 * i];
         coords[i].y = xy[2 * i + 1];
      }
      // The event goes straight to onTouchEvent, bypassing view dispatch. Down and event times are
      // 0, and the x and y precision are 1.
      a.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
   }

   @Test
   public void grantedPermissionsLoadSettingsAndStartTheTimers() {
      // A stored Distance_Max of 42 must come back in distanceMax, and newPermission must be true,
      // showing that settings load once permissions are found granted.
      prefs().edit().putFloat("Distance_Max", 42f).commit();
      MainActivity a = start();
      assertTrue(app.newPermission);
      assertEquals(42f, app.distanceMax, 0f);
      assertNotNull(a.sensorTimer);
      assertNotNull(a.refreshTimer);
   }

   @Test
   public void aFirstStartSizesTheLabelCountFromTheScreenAndLabelsThePeakInView() throws Exception {
      MainActivity a = start();   // a fresh install: no DisplayAmount stored
      PeakFinder peaks = a.peakView.peakData;
      // The tile at 0, 0 is flat and holds one peak named Alpha, and the fix below sits at
      // latitude 0.3, longitude 0.5.
      GeoTileWriter.write(peaks, 0, 0, GeoTileWriter.flat(0), GeoTileWriter.peak(11, "Alpha", 0.345, 0.5, 800));
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(0.3);
      fix.setLongitude(0.5);
      fix.setAccuracy(5);
      fix.setTime(System.currentTimeMillis());
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
      idle();
      // Twenty upright, north-facing readings set the orientation before the frames are drawn.
      for (int i = 0; i < 20; i++) AppHost.sense(UPRIGHT, FACING_NORTH);
      Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
      a.peakView.drawFrame(canvas);
      a.peakView.drawFrame(canvas);
      // Exactly one label results, and window[0] points at Alpha's entry.
      assertEquals(1, peaks.tailCount);
      assertEquals("Alpha", peaks.entries[peaks.window[0].index].text);
   }

   @Test
   public void missingPermissionsAskWithARationaleAndACameraRefusalEndsInTheDeniedDialog() {
      // Denying all three permissions and flagging a camera rationale makes create show the
      // rationale dialog before any request is made.
      shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
      shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
      screen = Robolectric.buildActivity(MainActivity.class).create();
      MainActivity a = screen.get();
      AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(a.getString(R.string.Msg_Permission_Declare) + a.getString(R.string.Msg_Permission_Camera),
            shadowOf(rationale).getMessage().toString());
      // The positive button sends the request: code 124 with two permissions, which the result
      // call below answers.
      rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      assertEquals(124, shadowOf(a).getLastRequestedPermission().requestCode);
      assertEquals(2, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
      assertFalse(app.newPermission);

      // With the camera denied but fine location granted, the denied dialog appears, newPermission
      // stays false and no timers start.
      a.onRequestPermissionsResult(124, new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION},
            new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
      assertEquals(a.getString(R.string.Msg_Permission_Denied_Title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
      assertFalse(app.newPermission);
      assertNull(a.sensorTimer);
   }

   @Test
   public void theCameraScreenHasPreviewOverlayButtonsSeekBarAndLabels() {
      MainActivity a = start();
      // The preview cc is the first child and peakView the second; the buttons follow in the order
      // buttons() reads.
      assertSame(a.cc, a.rootLayout.getChildAt(0));
      assertSame(a.peakView, a.rootLayout.getChildAt(1));
      List<ImageButton> b = buttons(a);
      assertEquals(6, b.size());
      assertEquals(R.mipmap.exit, icon(b.get(0)));
      assertEquals(R.mipmap.pauselr, icon(b.get(2)));
      // The up/down pause button stays hidden until the azimuth pause is pressed, and the distance
      // label shows only while the seek bar moves.
      assertEquals(View.INVISIBLE, b.get(3).getVisibility());
      assertEquals(R.mipmap.peakeye_on, icon(b.get(5)));
      assertEquals(View.VISIBLE, a.distanceSeekBar.getVisibility());
      assertEquals(View.INVISIBLE, a.distanceLabel.getVisibility());
      assertNotNull(a.zoomLabel.getParent());
      assertTrue(a.peakView.running);
   }

   @Test
   @Config(shadows = {AppHost.CameraParameters.class, NoCamera.class})
   public void withoutACameraAToastAndTheScreenCloses() {
      MainActivity a = start();
      // With Camera.open throwing, start shows the no-camera toast and finishes before peakView is
      // created.
      assertEquals(a.getString(R.string.ErrorMsg_NoCamera), ShadowToast.getTextOfLatestToast());
      assertTrue(a.isFinishing());
      assertNull(a.peakView);
   }

   @Test
   public void sensorReadingsTurnIntoAzimuthPitchAndRollAndAPausedAxisStays() {
      MainActivity a = start();
      // Flat, with north along x, gives azimuth 270 and zero pitch and roll.
      sense(NORTH_X, 20);
      assertEquals(270f, a.peakView.orientation[0], 0.1f);
      assertEquals(0f, a.peakView.orientation[1], 0.1f);
      assertEquals(0f, a.peakView.orientation[2], 0.1f);
      assertTrue(a.peakView.showCompass);

      // After the azimuth is paused, moving the field from x to y leaves the azimuth at 270.
      buttons(a).get(2).performClick();
      sense(new float[] {0f, 20f, -40f}, 20);
      assertEquals(270f, a.peakView.orientation[0], 0.1f);
   }

   @Test
   @Config(qualifiers = "land")
   public void aLandscapeNaturalDeviceSwapsTheSensorAxes() {
      // Rotation 0 in a landscape configuration makes the device landscape-natural, and the same
      // reading then gives 180 instead of 270.
      shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_0);
      MainActivity a = start();
      sense(NORTH_X, 20);
      assertEquals(180f, a.peakView.orientation[0], 0.1f);
   }

   @Test
   public void lowCompassAccuracyAsksForCalibrationOnceAndHighAccuracyClosesIt() {
      MainActivity a = start();
      android.hardware.Sensor compass = a.magnetometer;
      // The first low reading opens compassAD. A second low reading shows no new dialog, since the
      // latest dialog is still the same object.
      a.onAccuracyChanged(compass, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
      AlertDialog calibration = a.compassAD;
      assertTrue(calibration.isShowing());
      a.onAccuracyChanged(compass, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
      assertSame(calibration, ShadowAlertDialog.getLatestAlertDialog());

      // High accuracy dismisses the dialog and clears compassCalibration. A low reading after that
      // leaves compassAD null, so calibration is asked for only once.
      a.onAccuracyChanged(compass, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
      assertFalse(calibration.isShowing());
      assertFalse(a.compassCalibration);
      a.onAccuracyChanged(compass, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
      assertNull(a.compassAD);
   }

   @Test
   public void eachButtonDoesItsJob() {
      MainActivity a = start();
      List<ImageButton> b = buttons(a);

      // Opening settings stops the camera preview and locks peakData, and cancelling the dialog
      // must unlock it again.
      b.get(1).performClick();
      assertTrue(a.settingsDialog.isShowing());
      assertFalse(shadowOf(a.cc.camera).isPreviewing());
      assertTrue(a.peakView.peakData.locked);
      a.settingsDialog.cancel();
      idle();
      assertFalse(a.peakView.peakData.locked);

      // The azimuth pause turns AutoRefresh off, switches to the play icon, shows the up/down
      // button and toasts.
      b.get(2).performClick();
      assertFalse(app.AutoRefresh);
      assertEquals(R.mipmap.playlr, icon(b.get(2)));
      assertEquals(View.VISIBLE, b.get(3).getVisibility());
      assertEquals(a.getString(R.string.Msg_PauseButton_Azimuth_Paused), ShadowToast.getTextOfLatestToast());
      b.get(3).performClick();
      assertFalse(app.AutoRefresh2);
      assertEquals(R.mipmap.playud, icon(b.get(3)));
      // Resuming the azimuth also resumes the up/down axis, hides its button and resets its icon
      // to pause.
      b.get(2).performClick();
      assertTrue(app.AutoRefresh && app.AutoRefresh2);
      assertEquals(View.INVISIBLE, b.get(3).getVisibility());
      assertEquals(R.mipmap.pauseud, icon(b.get(3)));

      // Reload flags peakData for refresh and shows the reload toast.
      b.get(4).performClick();
      assertTrue(a.peakView.peakData.needsRefresh);
      assertEquals(a.getString(R.string.Msg_ReloadPeaks), ShadowToast.getTextOfLatestToast());

      // With toastMountShape false, hiding the peak-eye overlay shows no toast, which the
      // unchanged toast count proves.
      app.toastMountShape = false;
      int toasts = ShadowToast.shownToastCount();
      b.get(5).performClick();
      assertFalse(app.Peakeye_Visible);
      assertEquals(R.mipmap.peakeye_off, icon(b.get(5)));
      assertEquals(toasts, ShadowToast.shownToastCount());

      // Clearing the recorded services makes the next started service the one that exit sends. It
      // carries the notification flag that stops location updates.
      shadowOf(app).clearStartedServices();
      b.get(0).performClick();
      assertTrue(a.isFinishing());
      Intent stop = shadowOf(app).getNextStartedService();
      assertTrue(stop.getBooleanExtra("com.daldalio.tw.started_from_notification", false));
   }

   @Test
   public void pinchZoomsDragTurnsAPausedAxisTapFocusesAndTheSeekBarNarrowsTheRange() {
      MainActivity a = start();
      a.cc.surfaceCreated(a.cc.surfaceHolder);
      touch(a, MotionEvent.ACTION_DOWN, 100, 100);
      // The second pointer goes down at index 1, with the fingers 100 px apart; the move spreads
      // them to 200 px.
      touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
      touch(a, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
      touch(a, MotionEvent.ACTION_UP, 50, 100);
      // The spread lands on zoom index 2, whose ratio 150 gives NowValue 1.5, and
      // visibleAngleHorizontal ends above VisibleAngle_Horizontal_Default.
      assertEquals(2, a.cc.zoomLevel);
      assertEquals(2, a.cc.camera.getParameters().getZoom());
      assertEquals(1.5f, app.NowValue, 0f);
      assertTrue(app.VisibleAngle_Horizontal_Default < app.visibleAngleHorizontal);

      // With the azimuth paused, a drag from x 100 to 260 lowers the held azimuth by exactly 1
      // degree.
      buttons(a).get(2).performClick();
      float azimuth = a.peakView.orientation[0];
      touch(a, MotionEvent.ACTION_DOWN, 100, 100);
      touch(a, MotionEvent.ACTION_MOVE, 110, 100);
      touch(a, MotionEvent.ACTION_MOVE, 260, 100);
      touch(a, MotionEvent.ACTION_UP, 260, 100);
      assertEquals(azimuth - 1f, a.peakView.orientation[0], 1e-4f);

      // A tap without movement requests autofocus and shows mFocusView.
      touch(a, MotionEvent.ACTION_DOWN, 300, 200);
      touch(a, MotionEvent.ACTION_UP, 300, 200);
      assertTrue(shadowOf(a.cc.camera).hasRequestedAutoFocus());
      assertEquals(View.VISIBLE, a.mFocusView.getVisibility());

      // With a range of 10 to 110, progress 50 sets distanceLimit to 60 and shows the label. After
      // tracking stops, the label hides within two seconds of looper time.
      app.distanceMin = 10;
      app.distanceMax = 110;
      SeekBar bar = a.distanceSeekBar;
      bar.setProgress(50);
      assertEquals(60f, app.distanceLimit, 0f);
      assertEquals(View.VISIBLE, a.distanceLabel.getVisibility());
      shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
      ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
      assertEquals(View.INVISIBLE, a.distanceLabel.getVisibility());
   }

   @Test
   public void onPauseSavesTheStateAndTheNextStartRestoresIt() throws Exception {
      // The fix, label count, peak-eye, zoom and azimuth are set by hand, and two files are put in
      // the Peakeye folder, one of them aged 200 days.
      MainActivity a = start();
      Location fix = new Location("gps");
      fix.setLatitude(23.47);
      fix.setLongitude(120.95);
      a.peakView.location = fix;
      a.peakView.hasFix = true;
      app.maxLabels = 17;
      app.Peakeye_Visible = false;
      a.cc.zoomLevel = 3;
      a.peakView.orientation[0] = 123f;
      File peakeye = new File(app.Path_Debug + "/Peakview/.Peakeye/");
      File old = new File(peakeye, "old.pef");
      File recent = new File(peakeye, "recent.pef");
      peakeye.mkdirs();
      old.createNewFile();
      recent.createNewFile();
      old.setLastModified(System.currentTimeMillis() - 200L * 24 * 3600 * 1000);

      // Pause stores the latitude as the long bits of a double and deletes the aged file while
      // keeping the recent one.
      screen.pause();
      assertEquals(23.47, Double.longBitsToDouble(prefs().getLong("LastLatitude2", 0)), 1e-9);
      assertEquals(17, prefs().getInt("DisplayAmount", 0));
      assertFalse(prefs().getBoolean("Peakeye_Visible", true));
      assertEquals(app.visibleAngleHorizontal, prefs().getFloat("VisibleAngle_Horizontal", 0), 0f);
      assertFalse(old.exists());
      assertTrue(recent.exists());

      // a position set by the user brings the paused orientation back with the zoom
      app.UserSetGPS = true;
      screen.resume();
      assertEquals(123f, a.peakView.orientation[0], 0f);
      assertEquals(3, a.cc.zoomLevel);
      // Zoom index 3 is ratio 175 in the shadow list, so the label shows 1.75x.
      assertEquals("⊕1.75x", a.zoomLabel.getText().toString());

      // The first activity's timers are cancelled here. The next one's are cancelled at the end,
      // since stopTimers only reaches the controller held in screen.
      stopTimers();
      app.maxLabels = 0;
      app.LastLatitude = 0;
      // A fresh launch must restore the values cleared just above from preferences and store the
      // screen width.
      MainActivity next = AppHost.launch().get();
      assertEquals(17, app.maxLabels);
      assertEquals(23.47, app.LastLatitude, 1e-9);
      assertFalse(app.Peakeye_Visible);
      assertEquals(app.mWidthPixels, prefs().getInt("Screen_widthPixels", 0));
      next.sensorTimer.cancel();
      next.refreshTimer.cancel();
   }

   @Test
   public void legacyExternalFoldersAreMovedIn() throws Exception {
      // Write permission lets the start move files from the external Peakview folder into the
      // app's files directory.
      shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      File legacy = new File(Environment.getExternalStorageDirectory() + "/Peakview/Geo300/n23e120.geo");
      legacy.getParentFile().mkdirs();
      java.nio.file.Files.write(legacy.toPath(), new byte[] {1, 2, 3});
      // a second file whose copy fails, as a folder stands where it should go
      File kept = new File(legacy.getParent(), "n23e121.geo");
      java.nio.file.Files.write(kept.toPath(), new byte[] {4});
      new File(app.getFilesDir() + "/Peakview/Geo300/n23e121.geo").mkdirs();
      MainActivity a = start();
      File moved = new File(a.getFilesDir() + "/Peakview/Geo300/n23e120.geo");
      // The first file arrives whole with its three bytes and its source is deleted, while the
      // failed one keeps its source and its single byte.
      assertEquals(3, moved.length());
      assertFalse(legacy.exists());
      assertEquals(1, kept.length());
      // Path_Debug then points at the files directory.
      assertEquals(a.getFilesDir().toString(), app.Path_Debug);
   }

   @Test
   public void theExpiredVersionDialogOpensTheStoreLink() {
      MainActivity a = start();
      // A normal start shows the version-expired dialog. Its positive button starts an activity
      // with the store link and dismisses the dialog.
      AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(a.getString(R.string.Msg_VersionExpired_Title), shadowOf(expired).getTitle().toString());
      expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      Intent store = shadowOf(a).getNextStartedActivity();
      assertEquals("market://details?id=com.daldalio.tw", store.getDataString());
      assertFalse(expired.isShowing());
   }

   @Test
   public void periodicTasksPromptForGeoDataOnceAndStopAStaleLocationService() {
      MainActivity a = start();
      app.UserSetGPS = true;
      a.peakView.peakData.currentTileFound = false;
      List<Runnable> posted = new ArrayList<>();
      // Replacing mainHandler captures each posted runnable instead of running it. Posting goes
      // through sendMessageAtTime, so overriding that one method catches every post.
      a.mainHandler = new Handler(Looper.getMainLooper()) {
         @Override
         public boolean sendMessageAtTime(Message message, long uptimeMillis) {
            return posted.add(message.getCallback());
         }
      };
      // Task 0, with a user-set position and no current tile, locks peakData and posts one
      // geo-data prompt; the second run posts nothing more.
      new PeriodicTask(a, 0).run();
      new PeriodicTask(a, 0).run();
      assertTrue(a.peakView.peakData.locked);
      assertEquals(1, posted.size());
      assertTrue(posted.get(0) instanceof GeoPromptRunnable);

      shadowOf(app).clearStartedServices();
      // Task 1 leaves a location update 3599 s old alone. For one 3601 s old it starts the service
      // with the notification flag and resets lastUpdateTime to 0.
      a.lastUpdateTime = System.currentTimeMillis() - 3599 * 1000L;
      new PeriodicTask(a, 1).run();
      assertNull(shadowOf(app).getNextStartedService());
      a.lastUpdateTime = System.currentTimeMillis() - 3601 * 1000L;
      new PeriodicTask(a, 1).run();
      assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("com.daldalio.tw.started_from_notification", false));
      assertEquals(0, a.lastUpdateTime);
   }
}
