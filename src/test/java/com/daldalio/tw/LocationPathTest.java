/*
 * Follows a location fix from the LocationManager shadow through ForegroundService and the local
 * broadcast to the screen's peakView. setUp grants permissions and stores the intro flag and view
 * angles. startScreen starts MainActivity with its own bind refused, then hands it a real
 * ForegroundService binder by calling the screen's connection directly. deliver pushes one fix and
 * idles the looper so the broadcast arrives before the test reads peakView.location, hasFix and
 * the other state kept on the screen.
 */
package com.daldalio.tw;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import api.ApiClientRegistry;

import broadcast.LocalBroadcastManager;
import broadcast.ReceiverFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** A position on its way from LocationManager through ForegroundService and the local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LocationPathTest {

  private GlobalVariable app;
  private ShadowLocationManager locations;

  @Before
  public void setUp() {
    app = (GlobalVariable) RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
        .putBoolean("IntroFlag", true)
        .putFloat("VisibleAngle_Horizontal", 60).putFloat("VisibleAngle_Vertical", 40).commit();
    locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
  }

  /**
   * Starts the screen, then brings up the service and hands its binder to the screen's connection
   * the way the system does after onResume (the bind from onStart is left pending here).
   */
  private MainActivity startScreen() {
    ComponentName name = new ComponentName(app, ForegroundService.class);
    // Declaring the component unbindable keeps the activity's own bind from connecting, so the
    // only connection is the manual one below.
    shadowOf(app).declareComponentUnbindable(name);
    MainActivity screen = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
    ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
    // The binder goes to the screen's own ServiceConnection object, just as a system bind would
    // deliver it, and idling runs whatever that connection posts.
    screen.connection.onServiceConnected(name, service.onBind(new Intent()));
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  private void deliver(String provider, double latitude) {
    Location fix = new Location(provider);
    fix.setLatitude(latitude);
    fix.setLongitude(121.5);
    // The fix is stamped with the current time on both the wall clock and the elapsed-realtime
    // clock.
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    locations.simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void fusedFixReachesTheScreen() {
    MainActivity screen = startScreen();
    // There is no fix before delivery, so hasFix turning true comes from this fix.
    assertFalse(screen.peakView.hasFix);

    deliver(GPS_PROVIDER, 25.1);

    assertEquals(25.1, screen.peakView.location.getLatitude(), 1e-9);
    assertTrue(screen.peakView.hasFix);
    assertTrue(screen.lastUpdateTime > 0);
  }

  @Test
  public void gpsAndNetworkFixesReachTheScreenOnTheLocationManagerPath() {
    // GPS priority 0, useGps on and an enabled network provider set up the path this test covers.
    // Fixes from either provider then replace the screen's location in turn.
    app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
        .putInt("GPS_Priority_Spinner1", 0).commit();
    app.useGps = true;
    locations.setProviderEnabled(NETWORK_PROVIDER, true);
    MainActivity screen = startScreen();

    deliver(NETWORK_PROVIDER, 24.2);
    assertEquals(24.2, screen.peakView.location.getLatitude(), 1e-9);
    deliver(GPS_PROVIDER, 24.3);
    assertEquals(24.3, screen.peakView.location.getLatitude(), 1e-9);
    assertTrue(screen.peakView.hasFix);
  }

  @Test
  public void startingFromTheNotificationStopsUpdates() {
    MainActivity screen = startScreen();

    // The notification flag on a start command stops location updates, so the later fix never
    // reaches the screen and location stays null.
    screen.myService.onStartCommand(
        new Intent().putExtra("com.daldalio.tw.started_from_notification", true), 0, 1);
    deliver(GPS_PROVIDER, 25.1);

    assertNull(screen.peakView.location);
  }

  @Test
  public void withNoProviderTheSettingsCheckRunsThroughTheApiClient() {
    // With both providers off, starting sets up mApiClient, registers it in
    // ApiClientRegistry.clients and leaves loadStage at -1.
    locations.setProviderEnabled(GPS_PROVIDER, false);
    locations.setProviderEnabled(NETWORK_PROVIDER, false);

    MainActivity screen = startScreen();

    assertNotNull(screen.mApiClient);
    assertTrue(ApiClientRegistry.clients.contains(screen.mApiClient));
    assertEquals(-1, app.loadStage);
  }

  @Test
  public void aMissingLastKnownFixIsBroadcastAndIgnored() {
    List<Intent> seen = new ArrayList<>();
    // This receiver records every intent sent on the app's broadcast action.
    BroadcastReceiver recorder = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        seen.add(intent);
      }
    };
    ReceiverFilter entry = new ReceiverFilter(recorder, new IntentFilter("com.daldalio.tw.broadcast"));
    ArrayList<ReceiverFilter> entries = new ArrayList<>();
    entries.add(entry);
    // The recorder goes straight into the manager's actions map for that action, replacing any
    // list already there, before the screen starts.
    LocalBroadcastManager.getInstance(app).actions.put("com.daldalio.tw.broadcast", entries);

    MainActivity screen = startScreen();

    // Exactly one broadcast arrives during start and it carries no location. The screen ignores
    // it, so location stays null and hasFix stays false.
    assertEquals(1, seen.size());
    assertNull(seen.get(0).getParcelableExtra("com.daldalio.tw.location"));
    assertNull(screen.peakView.location);
    assertFalse(screen.peakView.hasFix);
  }
}
