/*
 * Robolectric tests of PeakFinder driven through PeakView.drawFrame. Each test writes .geo tiles
 * with GeoTileWriter into the finder's tile folder, sets a GPS fix and a level orientation, draws
 * frames and reads the labels left in peakData.window. setUp fixes the settings the engine reads
 * and drops all AsyncTask work, so no shading download runs. Unless a test moves it, the observer
 * sits at 0.3N 0.5E on flat ground; there one degree of latitude is about 110.6 km, so 0.045
 * degree north gives Alpha's 4976 m.
 */
package app.ui;

import static app.ui.GeoTileWriter.flat;
import static app.ui.GeoTileWriter.peak;
import static app.ui.GeoTileWriter.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Environment;

import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The peak engine's jobs, driven the way the app drives it: PeakView frames with a GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class PeakEngineTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private GlobalVariable app;
   private PeakView view;

   // Observer at 0.3N 0.5E on flat ground (0 m) in tile n00e000.
   private static final String ALPHA = peak(11, "Alpha", 0.345, 0.5, 800);    // 4976 m north
   private static final String BRAVO = peak(11, "Bravo", 0.39, 0.516, 1500);  // 10.1 km, bearing 10
   private static final String CHARLIE = peak(11, "Charlie", 0.2, 0.5, 900);  // behind the observer

   @Before
   public void setUp() {
      app = (GlobalVariable) RuntimeEnvironment.getApplication();
      // Every file the engine reads or writes under Path_Debug lands in this test's temporary
      // folder.
      app.Path_Debug = tmp.getRoot().getPath();
      app.maxLabels = 10;
      app.priorityMode = 1;
      app.invisiblePoint = false;
      app.VisibleAngle_Horizontal_Default = 60;
      app.verticalFov = 40;
      app.scale = 1;
      app.loadStage = 1;
      // The engine asks GeoFileManager for the shading file; no download runs here.
      ShadowPausedAsyncTask.overrideExecutor(task -> { });
      view = new PeakView(app, 24 * 3600);
   }

   /** Writes the user-specified points file, one line each. */
   private static File userPoints(String... lines) throws Exception {
      // Written to external storage rather than Path_Debug, so each test deletes it in a finally
      // block to keep it out of later tests.
      File points = new File(Environment.getExternalStorageDirectory(), "Peakview/user-specified.txt");
      points.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(points)) {
         out.write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
      }
      return points;
   }

   /** Draws frames with a fix at (lat, lon, alt) looking level at a true heading; returns the labels. */
   private List<String> look(double lat, double lon, double alt, float heading) {
      return look(lat, lon, alt, heading, 1000L);
   }

   private List<String> look(double lat, double lon, double alt, float heading, long fixTime) {
      Location fix = new Location("gps");
      fix.setLatitude(lat);
      fix.setLongitude(lon);
      fix.setAltitude(alt);
      fix.setTime(fixTime);
      view.location = fix;
      // lastLocation keeps the first fix; later fixes replace only location.
      if (view.lastLocation == null) view.lastLocation = fix;
      view.hasFix = true;
      Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
      // The compass heading is magnetic; the second frame uses the declination the first one found.
      for (int i = 0; i < 2; i++) {
         // Azimuth is heading - 90 - declination: heading 0 with declination d gives -90 - d.
         view.orientation = new float[] {heading - 90 - view.peakData.declination, 0, 270};
         view.drawFrame(canvas);
      }
      List<String> names = new ArrayList<>();
      // window holds the drawn labels in display order, and each index points into entries.
      for (int i = 0; i < view.peakData.tailCount; i++) {
         names.add(view.peakData.entries[view.peakData.window[i].index].text);
      }
      return names;
   }

   @Test
   public void peaksInViewComeNearestFirstWithDistanceAndElevationAngle() throws Exception {
      write(view.peakData, 0, 0, flat(0), CHARLIE, BRAVO, ALPHA);

      // Charlie lies behind the observer and is out of view; Alpha (4976 m) comes before Bravo
      // (10.1 km).
      assertEquals(Arrays.asList("Alpha", "Bravo"), look(0.3, 0.5, 0, 0));
      PointParams alpha = view.peakData.window[0];
      assertEquals(4976, alpha.distance, 25);
      // The observer is at 0 m on flat ground, so atan(800 / 4976) ≈ 9.13 degrees.
      assertEquals(Math.toDegrees(Math.atan(800 / 4976.0)), alpha.elevationAngle, 0.05);
      assertEquals(10.1, view.peakData.window[1].azimuthOffset, 0.3);

      app.priorityMode = 3;   // highest above the observer first
      // Bravo rises 1500 m, above Alpha's 800 m, so it now comes first.
      assertEquals(Arrays.asList("Bravo", "Alpha"), look(0.3, 0.5, 0, 0));
   }

   @Test
   public void invisiblePointHidesPeaksBehindANearerPeakOrTerrain() throws Exception {
      short[][] grid = flat(0);
      // Rows 216..237 span 1 - 216/360 = 0.400N down to about 0.339N; columns 184..194 span
      // 184/360 ≈ 0.511E to 195/360 ≈ 0.542E.
      for (int row = 216; row <= 237; row++) {          // a 3000 m block at 0.34-0.40N, 0.51-0.54E
         Arrays.fill(grid[row], 184, 195, (short) 3000);
      }
      write(view.peakData, 0, 0, grid, ALPHA,
            peak(11, "Bravo", 0.48, 0.5, 1500),           // straight behind Alpha, lower in view
            peak(11, "Delta", 0.4275, 0.5461, 1000));     // 15 km at bearing 20, behind the block
      app.invisiblePoint = true;
      // Looking at heading 10 with hidden points removed, only Alpha remains.
      assertEquals(Arrays.asList("Alpha"), look(0.3, 0.5, 0, 10));

      app.invisiblePoint = false;
      // Forces a fresh pass so that the changed setting takes effect.
      view.peakData.needsRefresh = true;
      // Nearest first: Alpha at about 5 km, Delta at 15 km, Bravo at 0.18 degree ≈ 19.9 km.
      assertEquals(Arrays.asList("Alpha", "Delta", "Bravo"), look(0.3, 0.5, 0, 10));
   }

   @Test
   public void peaksOutsideTheDistanceRangeOrOfASwitchedOffKindAreLeftOut() throws Exception {
      write(view.peakData, 0, 0, flat(0), ALPHA, BRAVO,
            peak(12, "Echo", 0.41, 0.48, 1200),           // 12 km, kind 12
            peak(11, "Foxtrot", 0.84, 0.5, 3000));        // 59.7 km
      // The 6..50 km range drops Alpha (about 5 km) and Foxtrot (59.7 km), and level12 false drops
      // Echo, the only kind-12 point.
      app.distanceMin = 6;
      app.distanceMax = 50;
      app.level12 = false;

      assertEquals(Arrays.asList("Bravo"), look(0.3, 0.5, 0, 0));
   }

   @Test
   public void inMergedOrderAPeakPushedFromTheFullFrontAndLowestInTheFullMiddleGoesToTheTail() throws Exception {
      write(view.peakData, 0, 0, flat(0),
            peak(11, "Front", 0.3449, 0.5, 500),            // 5 km, bearing 0
            peak(11, "Pushed", 0.3541, 0.5047, 300),        // 6 km, bearing 5: front, lowest of all
            peak(11, "HighEast", 0.3595, 0.5215, 2000),     // 7 km, bearing 20: middle
            peak(11, "HighWest", 0.3680, 0.4754, 1900),     // 8 km, bearing -20: middle
            peak(11, "Centre", 0.3814, 0.5028, 1000));      // 9 km, bearing 2: pushes Pushed out
      app.priorityMode = 0;
      app.maxLabels = 6;    // 2 front, 2 middle, the rest in the tail

      // Centre takes Pushed's front slot; Pushed, the lowest, then loses to HighEast and HighWest
      // in the middle and lands in the tail.
      assertEquals(Arrays.asList("Front", "Centre", "HighEast", "HighWest", "Pushed"), look(0.3, 0.5, 0, 0));
   }

   @Test
   public void userSpecifiedPointsAreAdded() throws Exception {
      write(view.peakData, 0, 0, flat(0), ALPHA);
      // Fields are split on '#': name, lat, lon, elevation, then a title.
      File points = userPoints("Cairn#0.36#0.505#600#My cairn");
      try {
         // Cairn at 0.36N is about 6.6 km away, so it comes after Alpha.
         assertEquals(Arrays.asList("Alpha", "Cairn"), look(0.3, 0.5, 0, 0));
         PeakEntry cairn = view.peakData.entries[view.peakData.window[1].index];
         // User points get kind 99.
         assertEquals(99, cairn.kind);
         assertEquals("My cairn", cairn.title);
      } finally {
         points.delete();
      }
   }

   @Test
   public void userLinesWithTooFewFieldsAreSkippedAndPointsPastTheArrayAreLeftOut() throws Exception {
      // no tile text, so the array holds 101 entries
      String[] lines = new String[106];
      // Only three fields, so this line is skipped and Point1 becomes the first entry.
      lines[0] = "Broken#0.31#0.5";
      // 105 valid points, of which only the first 101 fit and the last 4 are left out.
      for (int i = 1; i < lines.length; i++) lines[i] = "Point" + i + "#0.31#0.5#" + (100 + i);
      File points = userPoints(lines);
      try {
         look(0.3, 0.5, 0, 0);
         assertEquals(101, view.peakData.entryCount);
         assertEquals("Point1", view.peakData.entries[0].text);
      } finally {
         points.delete();
      }
   }

   @Test
   public void eachShadingPointIsPlacedByItsOwnRowNotByThePointDrawnBeforeIt() throws Exception {
      // .pef: 2 points per degree, rows from +1 down to -40 degrees; in the -40 row, level 1 at
      // azimuth 29 (drawn first) and at azimuth 340
      byte[] rows = new byte[83 * 180];
      // Row 82 is the -40 row: (1 - (-40)) × 2 = 82. Point p (azimuth p/2) sits in byte p/4 at
      // 2-bit slot p%4 counted from the high bits, so point 58 gives byte 14 = 1 << 2.
      rows[82 * 180 + 58 / 4] = (byte) (1 << (2 * (3 - 58 % 4)));
      rows[82 * 180 + 680 / 4] = (byte) (1 << (2 * (3 - 680 % 4)));
      // Written straight to .Peakeye, where the engine finds it without a download.
      GeoTileWriter.pef(new File(app.Path_Debug + "/Peakview/.Peakeye/N00300E000500.pef"), 1f, -40f, rows);

      write(view.peakData, 0, 0, flat(0), ALPHA);
      look(0.3, 0.5, 0, 0);   // finds the file, then loads it
      RecordingCanvas canvas = new RecordingCanvas();
      canvas.paint = view.lowPeakPaint;
      view.showCompass = true;   // as the first magnetometer reading sets it
      view.orientation = new float[] {-90 - view.peakData.declination, 0, 328};   // pitch -58
      view.drawFrame(canvas);
      // The overlay is loaded and both level-1 points draw, the one at azimuth 29 first.
      assertEquals(3, view.peakData.overlay.state);
      assertEquals(2, canvas.lefts.size());
      float afterAnother = canvas.lefts.get(1);

      // Clearing the azimuth-29 byte leaves only the 340 point, whose x must be the same as when
      // it was drawn second.
      view.peakData.overlay.elevationGrid[82][58 / 4] = 0;
      canvas.lefts.clear();
      view.drawFrame(canvas);
      assertEquals(1, canvas.lefts.size());
      assertEquals(canvas.lefts.get(0), afterAnother, 0.01f);
   }

   @Test
   public void theWaitingMessageShowsAfterLongWithoutANewFixAndGoesWithTheNextFix() {
      String waiting = app.getString(R.string.GPS_Waiting);
      look(0.3, 0.5, 0, 0, 1000L);
      RecordingCanvas canvas = new RecordingCanvas();
      // 2001 frames without a new fix are enough for the waiting message to show.
      for (int i = 0; i < 2001; i++) view.drawFrame(canvas);
      assertTrue(canvas.texts.contains(waiting));

      // A fix with a later time (2000 against 1000) counts as new.
      look(0.3, 0.5, 0, 0, 2000L);
      canvas.texts.clear();
      view.drawFrame(canvas);
      assertFalse(canvas.texts.contains(waiting));
   }

   @Test
   public void geoidOffsetComesFromElevoffsAndLowersTheGpsHeight() {
      app.GPS_UseGeoid_CheckBox_Flag = true;   // the fix altitude is ellipsoidal (GPS)
      look(0, 0, 100, 0);

      assertEquals(17.16, view.peakData.geoidOffset, 0.05);   // EGM96 at 0N 0E
      // The GPS height minus the geoid offset: 100 - 17.16 = 82.84 m.
      assertEquals(100 - 17.16, view.peakData.minAltitude, 0.05);
   }

   @Test
   public void aPeakAcrossThe180thMeridianIsReadFromItsOwnTile() throws Exception {
      // The tile at lon -180 covers 180W to 179W, so the peak at 179.95W is stored there.
      write(view.peakData, 0, -180, flat(0), peak(11, "India", 0.3, -179.95, 900));   // tile n00w180

      // Looking east from 179.9E, the peak lies 0.15 degree across the meridian, and 0.15 × 111.3
      // km ≈ 16.7 km.
      assertEquals(Arrays.asList("India"), look(0.3, 179.9, 0, 90));
      assertEquals(16698, view.peakData.window[0].distance, 50);
   }

   @Test
   public void aTileThatFailsToDecryptAddsNoPeaks() throws Exception {
      // Encrypted with another tile's key, so Alpha and Bravo fail to decrypt.
      write(view.peakData, 0, 0, flat(0), 1, 0, ALPHA, BRAVO);   // encrypted with tile n01e000's key
      write(view.peakData, 1, 0, flat(0), peak(11, "Hotel", 1.1, 0.5, 3000));

      // Only Hotel, from the neighbouring tile, is loaded, yet the observer's own tile still
      // counts as found.
      assertEquals(Arrays.asList("Hotel"), look(0.3, 0.5, 0, 0));
      assertEquals(1, view.peakData.entryCount);
      assertTrue(view.peakData.currentTileFound);
   }
}
