/*
 * Launches MainActivity under Robolectric and feeds it a simulated GPS fix and repeated
 * accelerometer and magnetometer readings, all read from system properties with fixed defaults.
 * Geo data comes from a GeoDataServer on loopback, whose URL goes into GlobalVariable.geoServer
 * before launch. The main looper is idled after each batch of input so that posted work runs
 * before the next step. The PNG is built in layers: black, the window, PeakView's overlay at its
 * window position, then any showing dialog over a dimmed screen.
 */
package com.daldalio.tw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import geoserver.GeoDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start"): runs the app in Robolectric as on a landscape phone with camera
 * and location granted, hands it a GPS fix and sensor readings from the command line, lets PeakView
 * draw a frame and saves the screen as a PNG. Not a test; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CameraParameters.class, qualifiers = "w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

   /**
    * Parses the first three comma-separated values of the property, or of the default when the
    * property is unset; "9.81, 0 ,0" gives {9.81, 0, 0}. Fewer than three values throws
    * ArrayIndexOutOfBoundsException, and any extra values are ignored.
    */
   private static float[] floats(String property, String value) {
      String[] parts = System.getProperty(property, value).split(",");
      float[] v = new float[3];
      for (int i = 0; i < 3; i++) v[i] = Float.parseFloat(parts[i].trim());
      return v;
   }

   @Test
   public void start() throws Exception {
      // phone upright in landscape, camera towards magnetic north
      float[] accelerometer = floats("accel", "9.81,0,0");
      float[] magnetometer = floats("mag", "-40,0,-25");
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(Double.parseDouble(System.getProperty("lat", "23.47")));
      fix.setLongitude(Double.parseDouble(System.getProperty("lon", "120.95")));
      fix.setAltitude(Double.parseDouble(System.getProperty("alt", "2500")));
      fix.setAccuracy(5);
      // Stamps both the wall clock and the elapsed-realtime clock with the present, so the fix is
      // current on either clock.
      fix.setTime(System.currentTimeMillis());
      fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

      // the geo-data server stand-in on loopback, serving the folder -Dgeodata (tiles and .pef files)
      GeoDataServer server = new GeoDataServer(new File(System.getProperty("geodata", "target/geodata")), 0);
      GlobalVariable app = AppHost.prepare(true);
      // Set before launch() so that the activity is created with the loopback server's URL already
      // in place.
      app.geoServer = server.url();
      MainActivity a = AppHost.launch().get();
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
      // Runs the main-looper work that the simulated fix posted, so the fix is handled before any
      // sensor reading arrives.
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < 20; i++) {
         // readings closer than SensorMinTime (wall clock) are dropped
         AppHost.sense(accelerometer, magnetometer);
         // The 5 ms margin keeps each gap above SensorMinTime, so the loop takes at least 20 ×
         // (SensorMinTime + 5) ms.
         Thread.sleep(app.SensorMinTime + 5);
      }
      shadowOf(Looper.getMainLooper()).idle();

      // the camera surface shows no picture here; the window, then PeakView's surface on top of it
      View window = a.getWindow().getDecorView();
      // At xhdpi (2×), the qualifiers make this about 1280×720 pixels.
      Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(screen);
      canvas.drawColor(Color.BLACK);
      canvas.drawBitmap(draw(window), 0, 0, null);
      Bitmap overlay = Bitmap.createBitmap(a.peakView.getWidth(), a.peakView.getHeight(), Bitmap.Config.ARGB_8888);
      // the first frame loads the tiles and starts the terrain download; the second shows them
      a.peakView.drawFrame(new Canvas(overlay));
      // One second is the only wait for the download; anything not posted back by then is missing
      // from the second frame.
      Thread.sleep(1000);
      shadowOf(Looper.getMainLooper()).idle();
      a.peakView.drawFrame(new Canvas(overlay));
      int[] at = new int[2];
      // Gives the offset within the window, which is the coordinate space of the screen bitmap
      // because the window was drawn at 0,0.
      a.peakView.getLocationInWindow(at);
      canvas.drawBitmap(overlay, at[0], at[1], null);
      // a dialog that is up (the version-expired notice) lies on top, centred over a dimmed screen
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         View box = dialog.getWindow().getDecorView();
         // Black at alpha 0x99, which is about 60% opaque.
         canvas.drawColor(0x99000000);
         // Centres the dialog's window; an 800-pixel-wide box on a 1280-pixel screen goes at x =
         // (1280 − 800) / 2 = 240.
         canvas.drawBitmap(draw(box), (screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f, null);
      }

      File png = new File(System.getProperty("out", "target/screen.png"));
      // The absolute form gives a bare file name a parent directory to create.
      png.getAbsoluteFile().getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(png)) {
         screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screen saved to " + png.getAbsolutePath());
      server.stop();
   }

   /**
    * Renders a laid-out view at its own size; a view with zero width or height makes createBitmap
    * throw IllegalArgumentException.
    */
   private static Bitmap draw(View view) {
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap;
   }
}
