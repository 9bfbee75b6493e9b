/*
 * Robolectric tests of map mode: the phone's tilt, fed in through AppHost.sense, switches
 * MainActivity between the camera layout and a map whose delegate records the camera, markers and
 * polylines. setUp launches the activity with sensor throttling off and plants three peaks
 * directly in PeakFinder. The markers therefore come from entries, sortedSlots and visibleCount,
 * with no tile data. The tests check marker texts and icons, the unit system, the marker cap, the
 * return to the camera screen and the opening limit.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.daldalio.tw.AppHost;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;
import com.google.android.gms.maps.MapDelegate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mapmodel.LineSpec;
import mapmodel.MarkerSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import wrapped.WrappedObjectStub;

/** Tilting the phone flat swaps the camera screen for the map of the peaks in view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CameraParameters.class)
public class MapModeTest {

  /**
   * Gravity along z only: the phone lies flat, screen up.
   */
  private static final float[] FLAT = {0f, 0f, 9.81f};
  /**
   * Gravity along x only: the phone is held upright, as it is for the camera screen.
   */
  private static final float[] UPRIGHT = {9.81f, 0f, 0f};

  private GlobalVariable app;
  private MainActivity screen;

  @Before
  public void setUp() {
    app = AppHost.prepare(true);
    screen = AppHost.launch().get();
    // sensor readings are throttled by the wall clock, which the tests do not move
    app.SensorMinTime = 0;
    // Lets work posted at launch run before the peaks are planted.
    idle(1);
    // a position set by the user, and three peaks in view as PeakFinder leaves them
    app.UserSetGPS = true;
    app.LastLatitude = 23.47;
    app.LastLongitude = 120.95;
    PeakFinder peaks = screen.peakView.peakData;
    peaks.entries = new PeakEntry[] {
        peak(21, "Lookout", 23.48, 120.96, 1200), peak(11, "Yushan", 23.47, 120.957, 3952),
        peak(52, "Tower", 22.2, 121.0, 400)};
    // Slots point into entries by index and carry the distance in metres; their order gives the
    // marker order Yushan (12345 m), Lookout (1500 m), Tower (150000 m).
    peaks.sortedSlots = new MeasurementValues[] {slot(1, 12345f), slot(0, 1500f), slot(2, 150000f)};
    peaks.visibleCount = 3;
  }

  private static PeakEntry peak(int kind, String name, double lat, double lon, float elevation) {
    PeakEntry e = new PeakEntry();
    e.kind = (byte) kind;
    e.text = name;
    e.lat = (float) lat;
    e.lon = (float) lon;
    e.elevation = elevation;
    return e;
  }

  private static MeasurementValues slot(int entry, float metres) {
    MeasurementValues m = new MeasurementValues();
    // count holds the entry index and scale holds the distance in metres.
    m.count = entry;
    m.scale = metres;
    return m;
  }

  private static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /** Holds the phone so: gravity as given, the magnetic field pointing north and down. */
  private void tilt(float[] gravity) {
    AppHost.sense(gravity, new float[] {0f, 20f, -40f});
    idle(1);
  }

  private MapDelegate map() {
    assertNotNull(screen.findViewById(R.id.map));
    // The delegate records everything the map was asked to show.
    return screen.mapView.lifecycleHelper.delegate;
  }

  private List<String> peakMarkers(MapDelegate map) {
    List<String> texts = new ArrayList<>();
    // Markers 0 and 1 are the user's location and the azimuth arrow, so the peaks start at index
    // 2.
    for (MarkerSpec m : map.markers.subList(2, map.markers.size())) {
      // Each icon is recorded as the resource id wrapped in a WrappedObjectStub.
      texts.add(m.title + " " + m.snippet + " " + ((WrappedObjectStub) m.icon).value);
    }
    return texts;
  }

  @Test
  public void flatPhoneShowsThePeaksOnTheMap() {
    tilt(FLAT);
    MapDelegate map = map();
    assertEquals(3, map.mapType);
    assertTrue(map.myLocationEnabled);
    assertTrue(map.zoomControlsEnabled);
    assertEquals(23.47, map.camera.target.latitude, 1e-9);
    assertEquals(120.95, map.camera.target.longitude, 1e-9);
    assertEquals(12f, map.camera.zoom, 0f);
    assertEquals(app.getString(R.string.Map_MyLocation), map.markers.get(0).title);
    assertEquals(app.getString(R.string.Map_LineForAzimuth), map.markers.get(1).title);
    String elevation = app.getString(R.string.Elevation_s);
    String distance = app.getString(R.string.Distance_s);
    List<String> expected = new ArrayList<>();
    // 12345 m shows as 12.3km, 150000 m as 150km with no decimal, and 1500 m stays in metres.
    expected.add("Yushan(" + elevation + ":3952m) " + distance + ":12.3km " + R.mipmap.map_p1);
    expected.add("Lookout(" + elevation + ":1200m) " + distance + ":1500m " + R.mipmap.map_c1);
    expected.add("Tower(" + elevation + ":400m) " + distance + ":150km " + R.mipmap.map_b2);
    assertEquals(expected, peakMarkers(map));
    // the azimuth line (100 km ahead, where the arrow marker sits) and the field-of-view wedge
    assertEquals(2, map.polylines.size());
    LineSpec line = map.polylines.get(0);
    // ARGB colour: alpha 0x80 (about half opaque) over yellow.
    assertEquals(0x80ffff00, line.color);
    assertEquals(2, line.points.size());
    assertEquals(map.markers.get(1).position.latitude, line.points.get(1).latitude, 0.0);
    assertEquals(3, map.polylines.get(1).points.size());
    // The middle point of the wedge lies at the observer's latitude.
    assertEquals(23.47, map.polylines.get(1).points.get(1).latitude, 1e-9);
  }

  @Test
  public void markerCapLimitsThePeaks() {
    app.mapDisplayAmount = 2;
    tilt(FLAT);
    // A cap of 2 leaves the two fixed markers plus two peaks.
    assertEquals(4, map().markers.size());
  }

  @Test
  public void imperialUnitsChangeTheTexts() {
    // Feet use a factor of 3.28 (3952 m → 12963 ft, 1500 m → 4920 ft) and 12345 m / 1609.344 ≈ 7.7
    // mi.
    app.unitSystem = 1;
    tilt(FLAT);
    String elevation = app.getString(R.string.Elevation_s);
    String distance = app.getString(R.string.Distance_s);
    assertEquals("Yushan(" + elevation + ":12963ft) " + distance + ":7.7mi " + R.mipmap.map_p1,
        peakMarkers(map()).get(0));
    assertEquals("Lookout(" + elevation + ":3936ft) " + distance + ":4920ft " + R.mipmap.map_c1,
        peakMarkers(map()).get(1));
  }

  @Test
  public void tiltingBackRestoresTheCameraScreen() {
    tilt(FLAT);
    map();
    tilt(UPRIGHT);
    // The map view is gone, rootLayout is the content's first child again, the peak view runs, and
    // viewMode is 2.
    assertNull(screen.findViewById(R.id.map));
    assertSame(screen.rootLayout, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    assertTrue(screen.peakView.running);
    assertEquals(2, screen.viewMode);
  }

  @Test
  public void limitToastAfterTheHundredthOpening() {
    // Starting from 100, one more opening is allowed; the one after it shows the limit toast
    // instead of the map.
    screen.mapPlusCount = 100;
    tilt(FLAT);
    map();
    tilt(UPRIGHT);
    tilt(FLAT);
    assertNull(screen.findViewById(R.id.map));
    assertEquals(app.getString(R.string.ErrorMsg_Map_ExceedLimit), ShadowToast.getTextOfLatestToast());
  }
}
