/*
 * Builds the simulated device that MainActivity runs on. prepare sets permissions, the intro flag,
 * sensors, GPS and the geo server address on the application. launch drives the activity lifecycle
 * with ForegroundService's binder registered, and sense delivers sensor events. prepare must run
 * before launch, because the activity reads this state as it starts. Each test class that uses the
 * camera enables the CameraParameters shadow through @Config.
 */
package com.daldalio.tw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device MainActivity runs on in Robolectric: a camera with view angles, zoom and autofocus,
 * accelerometer and magnetometer, GPS on, the intro already seen, and ForegroundService bound when
 * the activity binds it. Used by the tests and by the start command (StartApp).
 */
public final class AppHost {
   private AppHost() {
   }

   /** A phone camera's parameters (Robolectric's own camera has no view angles and no zoom). */
   @Implements(Camera.Parameters.class)
   public static class CameraParameters extends ShadowCamera.ShadowParameters {
      @Implementation protected float getHorizontalViewAngle() { return 62.5f; }
      @Implementation protected float getVerticalViewAngle() { return 48f; }
      @Implementation protected boolean isZoomSupported() { return true; }
      /**
       * A max zoom of 10 matches the 11 ratios at indices 0 to 10. Index 2 holds 150, which the
       * screen reads as 1.5x, and index 3 holds 175, shown as 1.75x.
       */
      @Implementation protected int getMaxZoom() { return 10; }
      @Implementation protected List<Integer> getZoomRatios() { return Arrays.asList(100, 125, 150, 175, 200, 250, 300, 350, 400, 500, 600); }
      /**
       * The zoom index lives in the shadow and starts at 0, so setZoom followed by getZoom on the
       * same parameters returns the value set.
       */
      private int zoom;
      @Implementation protected int getZoom() { return zoom; }
      @Implementation protected void setZoom(int zoom) { this.zoom = zoom; }
      @Implementation protected List<String> getSupportedFocusModes() { return Arrays.asList("auto", "continuous-picture"); }
      @Implementation protected int getMaxNumFocusAreas() { return 1; }
   }

   /** Sensors, GPS, the intro seen and, when asked, camera and location granted. */
   public static GlobalVariable prepare(boolean grant) {
      GlobalVariable app = (GlobalVariable) RuntimeEnvironment.getApplication();
      if (grant) {
         shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
      }
      // IntroFlag true makes the app start as if the intro was already seen; commit writes it
      // before the activity reads it.
      app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putBoolean("IntroFlag", true).commit();
      SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
      // The accelerometer and magnetometer are added so that getDefaultSensor finds them, which
      // sense() relies on.
      shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
      shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
      // no test reaches the app's own geo-data server: nothing listens on loopback port 9
      app.geoServer = "http://127.0.0.1:9";
      return app;
   }

   /** create, then start/resume with the service bound the way the system binds it, and show it. */
   public static ActivityController<MainActivity> launch() {
      // The service binder is registered after create but before start, so the bind made during
      // start connects to a real ForegroundService.
      ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create();
      Context app = RuntimeEnvironment.getApplication();
      shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class),
            Robolectric.buildService(ForegroundService.class).create().get().onBind(new Intent()));
      screen.start().postCreate(null).resume().visible();
      // Idling delivers the service connection and other posted work before the controller is
      // returned.
      shadowOf(Looper.getMainLooper()).idle();
      return screen;
   }

   /** One accelerometer and one magnetometer reading, as the sensor service delivers them. */
   public static void sense(float[] accelerometer, float[] magnetometer) {
      SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
      // The arrays are cloned so that a receiver cannot change the caller's arrays, such as the
      // tests' shared constants. The accelerometer event goes first, then the magnetometer event.
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(accelerometer.clone()).build());
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(magnetometer.clone()).build());
   }
}
