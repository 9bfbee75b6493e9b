/*
 * Robolectric tests that drive the geo data screen end to end against a local GeoDataServer
 * serving a temporary folder. setUp points app.geoServer at that server and routes AsyncTask work
 * onto one background executor. The helpers open the area list from the settings dialog, tick area
 * 153, confirm, and then drain that executor and the main looper. The assertions read the
 * downloaded tiles, index.geo, the latest toast and the peak data's refresh and lock flags. The
 * periodic-check tests run PeriodicTask directly with a user-set position at 0.5N 0.25E.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.daldalio.tw.AppHost;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

import geoserver.GeoDataServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The geo data screen against the loopback server stand-in: settings row 8, OK, Submit, the
 * download of an area's tiles, index.geo, and the 20-second no-data prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CameraParameters.class)
public class GeoDataTest {
   /**
    * Each test gets a fresh folder for the served files, so tiles written by one test never reach
    * another.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   // "Area 0N 0E" (0..10N, 0..20E): group 8 (Band 0N-10N), child 9
   private static final int AREA = 153;

   private GlobalVariable app;
   private MainActivity screen;
   private GeoDataServer server;
   private File served;
   private File geoDir;
   /**
    * One thread runs every AsyncTask (see setUp), so background work finishes in submission order
    * and finish() can wait for it by queueing an empty task behind it.
    */
   private final ExecutorService background = Executors.newSingleThreadExecutor();

   @Before
   public void setUp() throws Exception {
      app = AppHost.prepare(true);
      // Sends AsyncTask background work to the single executor, so the tests decide when downloads
      // run and can wait for them.
      ShadowPausedAsyncTask.overrideExecutor(background);
      served = tmp.newFolder("served");
      // Served tiles live under Geo300/ in this folder, which is where serveArea writes them.
      new File(served, "Geo300").mkdirs();
      server = new GeoDataServer(served, 0);
      // The app's requests go to this server through app.geoServer.
      app.geoServer = server.url();
      screen = AppHost.launch().get();
      // The folder where the app stores downloaded tiles and index.geo; the assertions list and
      // read it.
      geoDir = new File(app.Path_Debug + "/Peakview/Geo300/");
   }

   @After
   public void tearDown() {
      // Stops the server and interrupts any task still on the executor, so no thread outlives the
      // test.
      server.stop();
      background.shutdownNow();
   }

   private static void idle() {
      // Runs everything queued on the main looper, such as dialog clicks and the results that
      // background tasks post back.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Lets queued background work (downloads, then the key request) finish and its results land. */
   private void finish() throws Exception {
      // Each round waits up to 30 s for the executor to drain (an empty task runs only after
      // everything queued before it), then idles the looper so the posted results land and can
      // queue the next task.
      for (int i = 0; i < 2; i++) {
         background.submit(() -> { }).get(30, TimeUnit.SECONDS);
         idle();
      }
   }

   private static byte[] tileBytes(String name) {
      byte[] b = new byte[8192];
      // 8 KiB filled with the low byte of the name's hash, so a tile's content depends on its name
      // and a copy can be checked byte for byte.
      Arrays.fill(b, (byte) name.hashCode());
      return b;
   }

   /** Puts the area's 200 tiles on the server, leaving out the names given. */
   private void serveArea(String... missing) throws Exception {
      // lat 0..9 and lon 0..19 give the 200 one-degree tiles of 0..10N, 0..20E; formatTileName
      // takes the longitude first.
      for (int lat = 0; lat < 10; lat++) {
         for (int lon = 0; lon < 20; lon++) {
            String name = PeakFinder.formatTileName(lon, lat);
            if (!Arrays.asList(missing).contains(name)) {
               Files.write(new File(served, "Geo300/" + name + ".geo").toPath(), tileBytes(name));
            }
         }
      }
   }

   /** Settings button, row 8: the area list; returns its controller. */
   private GeoAreaController openAreaList() {
      screen.settingsDialog.show();
      ListView list = screen.settings.listView;
      // performItemClick needs the row's view, so it is built here from the adapter for row 8.
      list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
      idle();
      // The area list is the newest dialog; its controller is reached through the OK button's
      // click listener.
      Dialog d = ShadowDialog.getLatestDialog();
      assertTrue(d.isShowing());
      return controllerOf(d);
   }

   private static GeoAreaController controllerOf(Dialog list) {
      View ok = list.findViewById(R.id.Dlg_ButtonOK);
      // The cast fails if the OK button has any listener other than a GeoAreaClickListener.
      return ((GeoAreaClickListener) shadowOf(ok).getOnClickListener()).controller;
   }

   /** Taps the check box of area 153 in the list. */
   private void tapArea(GeoAreaController c) {
      // Group 8, child 9 is area 153 (see AREA); clicking the check box in the row that
      // getChildView builds toggles that area in the selection.
      ExpandableListView list = c.dialog.findViewById(R.id.Dlg_GeoData_ExpandableListView);
      ((CheckBox) c.selection.getChildView(8, 9, false, null, list).findViewById(R.id.geo_children_cbox)).performClick();
   }

   /** OK, then Submit in the confirmation. */
   private void submit(GeoAreaController c) {
      // OK raises a confirmation AlertDialog whose positive button starts the work; idling after
      // each click lets the dialog appear or the task be queued.
      c.dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
      idle();
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
   }

   private String[] geoFiles() {
      // Only .geo files count, so a left-over n00e000.tmp from a cancelled download would not show
      // in this list.
      String[] names = geoDir.list((dir, name) -> name.endsWith(".geo"));
      // File.list returns names in no fixed order, so they are sorted before being compared with
      // the sorted expected arrays.
      Arrays.sort(names);
      return names;
   }

   /**
    * Builds an index.geo image: a 4-byte header, 36 zero key bytes, then 11 bytes per area (a
    * short for the area, a long and a zero byte); one area gives 4 + 36 + 11 = 51 bytes.
    */
   private static byte[] index(int... areas) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(new byte[] {'P', '#', 3, 'K'});
      out.write(new byte[36]);
      for (int area : areas) {
         out.writeShort(area);
         out.writeLong(20180601);
         out.writeByte(0);
      }
      return bytes.toByteArray();
   }

   /** Files under a folder that this process still holds open, as Linux lists them in /proc/self/fd. */
   private static List<String> openUnder(File dir) throws Exception {
      List<String> open = new ArrayList<>();
      // /proc/self/fd holds one symbolic link per open descriptor, so this check works only on
      // Linux.
      for (File fd : new File("/proc/self/fd").listFiles()) {
         // A descriptor can close between listing and reading its link; that IOException is
         // ignored.
         try {
            String target = Files.readSymbolicLink(fd.toPath()).toString();
            if (target.startsWith(dir.getCanonicalPath())) open.add(target);
         } catch (IOException closedMeanwhile) {
         }
      }
      return open;
   }

   @Test
   public void selectingAnAreaDownloadsItsTilesWritesIndexWithoutKeyAndShowsItInstalled() throws Exception {
      serveArea();
      // Cleared first, so the last assertion shows that the install set it.
      screen.peakView.peakData.needsRefresh = false;
      GeoAreaController c = openAreaList();
      tapArea(c);
      submit(c);
      finish();

      // The 200 tiles plus index.geo, sorted the same way geoFiles sorts.
      String[] expected = new String[201];
      int n = 0;
      for (int lat = 0; lat < 10; lat++) {
         for (int lon = 0; lon < 20; lon++) {
            expected[n++] = PeakFinder.formatTileName(lon, lat) + ".geo";
         }
      }
      expected[200] = "index.geo";
      Arrays.sort(expected);
      assertArrayEquals(expected, geoFiles());
      // One tile is compared byte for byte, to show that files are written whole and not merely
      // created.
      assertArrayEquals(tileBytes("n09e019"), Files.readAllBytes(new File(geoDir, "n09e019.geo").toPath()));
      // No handle to any file under the tile folder may stay open once the download has finished.
      assertEquals(new ArrayList<String>(), openUnder(geoDir));
      // the trial-key request was made and refused: 36 zero key bytes, then the area's record
      assertEquals(1, server.trialKeyRequests.get());
      byte[] index = Files.readAllBytes(new File(geoDir, "index.geo").toPath());
      // 51 bytes, which is the header, the key bytes and exactly one 11-byte area record.
      assertEquals(51, index.length);
      assertArrayEquals(new byte[36], Arrays.copyOfRange(index, 4, 40));
      // Only the record part is compared with the one the builder makes.
      assertArrayEquals(Arrays.copyOfRange(index(AREA), 40, 51), Arrays.copyOfRange(index, 40, 51));
      assertEquals(app.getString(R.string.Setting_GeoData_Downloaded), ShadowToast.getTextOfLatestToast());
      // Installing tiles marks the peak data for a refresh.
      assertTrue(screen.peakView.peakData.needsRefresh);

      // Reopening the list shows the installed area already checked.
      assertEquals(Arrays.asList(String.valueOf(AREA)), openAreaList().selection.checkedKeys);
   }

   @Test
   public void deselectingAnInstalledAreaDeletesItsTiles() throws Exception {
      geoDir.mkdirs();
      serveArea();
      // Puts the area's tiles and an index naming areas 153 and 154 straight on disk, as an
      // earlier download would have left them.
      for (File tile : new File(served, "Geo300").listFiles()) {
         Files.copy(tile.toPath(), new File(geoDir, tile.getName()).toPath());
      }
      Files.write(new File(geoDir, "index.geo").toPath(), index(AREA, AREA + 1));
      GeoAreaController c = openAreaList();
      // Both index records appear as checked keys, in index order.
      assertEquals(Arrays.asList(String.valueOf(AREA), String.valueOf(AREA + 1)), c.selection.checkedKeys);
      tapArea(c);
      submit(c);
      finish();

      // Every tile belonged to area 153, so only index.geo remains.
      assertArrayEquals(new String[] {"index.geo"}, geoFiles());
      byte[] index = Files.readAllBytes(new File(geoDir, "index.geo").toPath());
      // Compared up to the file's end, so the index must hold 154's record and nothing after it.
      assertArrayEquals(Arrays.copyOfRange(index(AREA + 1), 40, 51), Arrays.copyOfRange(index, 40, index.length));
      assertEquals(app.getString(R.string.Setting_GeoData_Deleted), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void cancellingMidDownloadKeepsNoPartialTile() throws Exception {
      serveArea();
      // Holds the server until countDown below, so the first tile stays partly written in its .tmp
      // file.
      server.pause = new CountDownLatch(1);
      GeoAreaController c = openAreaList();
      tapArea(c);
      submit(c);
      File part = new File(geoDir, "n00e000.tmp");
      // Polls for up to 30 s (3000 × 10 ms) until the first bytes of the first tile reach disk.
      for (int i = 0; i < 3000 && part.length() == 0; i++) {
         Thread.sleep(10);
      }
      assertTrue(part.length() > 0);
      // The download is cancelled through its progress dialog while the server is still held; the
      // latch is released only afterwards.
      c.progressDialog.cancel();
      idle();
      server.pause.countDown();
      finish();

      // Neither the partial tile nor an index is left, and no toast, for success or error, was
      // shown.
      assertArrayEquals(new String[0], geoFiles());
      assertNull(ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void aTileMissingOnTheServerShowsTheErrorToast() throws Exception {
      // Every tile but one is served, so one request gets a 404.
      serveArea("n00e005");
      GeoAreaController c = openAreaList();
      tapArea(c);
      submit(c);
      finish();

      // The toast is the app's error text with the HTTP status line on a new line.
      assertEquals(app.getString(R.string.Msg_ElevationOffset_DownloadError1) + "\nServer returned HTTP 404 Not Found",
            ShadowToast.getTextOfLatestToast());
      // A failed download writes no index.
      assertFalse(new File(geoDir, "index.geo").exists());
   }

   /** The 20-second task with a user-set position whose tile PeakFinder did not find. */
   private void periodicCheck() {
      // A user-set position at 0.5N 0.25E lies inside area 153; clearing both found flags makes
      // the task treat the position as having no data.
      app.UserSetGPS = true;
      app.LastLatitude = 0.5;
      app.LastLongitude = 0.25;
      screen.peakView.peakData.currentTileFound = false;
      screen.peakView.peakData.tilesFound = false;
      // Runs one pass of the periodic task directly instead of waiting for its schedule.
      new PeriodicTask(screen, 0).run();
      idle();
   }

   @Test
   public void aPositionWithoutDataPromptsAndSubmitOpensTheListWithItsArea() {
      // The latest dialog before the check, so that a new prompt can be told apart from it.
      AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
      periodicCheck();
      AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
      assertNotSame(before, prompt);
      assertEquals(app.getString(R.string.GeoData_Prompt_Title), shadowOf(prompt).getTitle());
      // The peak data stays locked while the prompt is open.
      assertTrue(screen.peakView.peakData.locked);

      prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      Dialog list = ShadowDialog.getLatestDialog();
      GeoAreaController c = controllerOf(list);
      // Submit opens the area list with the position's area already ticked, and closes the lock.
      assertEquals(Arrays.asList(String.valueOf(AREA)), c.selection.checkedKeys);
      assertFalse(screen.peakView.peakData.locked);
   }

   @Test
   public void aPositionAlreadyCoveredGetsTheToastAndUnlocks() throws Exception {
      geoDir.mkdirs();
      // An empty tile file for the position is enough for it to count as covered.
      new FileOutputStream(new File(geoDir, "n00e000.geo")).close();
      AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
      periodicCheck();
      idle();

      // No new dialog appears: the prompt is skipped, and only the toast is shown.
      assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
      assertEquals(app.getString(R.string.GeoData_Prompt_AroundNoData), ShadowToast.getTextOfLatestToast());
      assertFalse(screen.peakView.peakData.locked);
   }

   @Test
   public void theTerrainShapeFileIsFetchedCheckedAndDrawnAsShading() throws Exception {
      // .pef: header, 2 points per degree, rows from +1 down to -1 degree, every point level 1
      byte[] rows = new byte[5 * 180];
      // 0x55 puts level 1 into all four 2-bit slots of each byte; the 5 rows are +1, +0.5, 0, -0.5
      // and -1 degree at 180 bytes each.
      Arrays.fill(rows, (byte) 0x55);
      // Served under Geo/N00E000/ with the name the app asks for at the position set below.
      GeoTileWriter.pef(new File(served, "Geo/N00E000/N00500E000250.pef"), 1f, -1f, rows);

      app.VisibleAngle_Horizontal_Default = 60;
      app.verticalFov = 40;
      app.loadStage = 1;
      PeakView view = new PeakView(app, 24 * 3600);
      // A flat tile with one peak gives the frame data to draw.
      GeoTileWriter.write(view.peakData, 0, 0, GeoTileWriter.flat(0), GeoTileWriter.peak(11, "Alpha", 0.545, 0.25, 800));
      Location fix = new Location("gps");
      fix.setLatitude(0.5);
      fix.setLongitude(0.25);
      fix.setTime(1000L);
      view.location = fix;
      view.lastLocation = fix;
      view.hasFix = true;
      view.orientation = new float[] {-90, 0, 270};
      RecordingCanvas canvas = new RecordingCanvas();
      canvas.paint = view.lowPeakPaint;
      // The first frame asks for the shading file, and finish() runs its download.
      view.drawFrame(canvas);
      finish();
      assertTrue(new File(app.Path_Debug + "/Peakview/.Peakeye/N00500E000250.pef").exists());

      // The overlay reaches state 3 once the file is loaded; the frame counted after that adds
      // more than 100 recorded draws.
      view.drawFrame(canvas);   // loads the file
      int before = canvas.lefts.size();
      view.drawFrame(canvas);
      assertEquals(3, view.peakData.overlay.state);
      assertTrue(canvas.lefts.size() - before > 100);
   }
}
