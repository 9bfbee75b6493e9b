/*
 * Opens the settings list the way a user does and walks each of its rows. For each row a test taps
 * it, checks the values its dialog shows from GlobalVariable, enters bad and good values, and
 * presses OK or Cancel. setUp launches MainActivity on the AppHost device and taps the settings
 * button. row() taps a list position and returns the new dialog, while rejected() and accepted()
 * press OK and check the outcome. Tests read back both GlobalVariable fields and the UserDefault
 * preferences the app writes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.daldalio.tw.AppHost;
import com.daldalio.tw.GlobalVariable;
import com.daldalio.tw.MainActivity;
import com.daldalio.tw.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each settings row as the settings button opens it: current values shown, OK saves, Cancel not. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CameraParameters.class)
public class SettingsListTest {

  private GlobalVariable app;
  private SharedPreferences prefs;
  private ActivityController<MainActivity> controller;
  private MainActivity screen;

  @Before
  public void setUp() {
    app = AppHost.prepare(true);
    // This is the same preference file the app writes, read directly to check what each OK saved.
    prefs = app.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
    controller = AppHost.launch();
    screen = controller.get();
    // The settings button is the second button the screen adds (after exit).
    int buttons = 0;
    // The ++buttons step runs only for ImageButtons because of the &&, so other children are not
    // counted and the loop clicks exactly once.
    for (int i = 0; i < screen.rootLayout.getChildCount(); i++) {
      if (screen.rootLayout.getChildAt(i) instanceof ImageButton && ++buttons == 2) {
        screen.rootLayout.getChildAt(i).performClick();
      }
    }
    assertTrue(screen.settingsDialog.isShowing());
    // Cleared here so that a true value later can only come from the test's own OK.
    screen.peakView.peakData.needsRefresh = false;
  }

  private static void idle() {
    // Runs everything queued on the main looper, so work posted by click handlers finishes before
    // any assertion.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps a row of the list and returns the dialog it opened. */
  private Dialog row(int position) {
    ListView list = screen.settings.listView;
    // getView builds the row's view and the position doubles as the item id; idling then lets the
    // row handler open its dialog.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle();
    Dialog d = ShadowDialog.getLatestDialog();
    // The latest dialog must be a new one and not the list itself, so a row that opens nothing
    // fails here.
    assertNotSame(screen.settingsDialog, d);
    assertTrue(d.isShowing());
    return d;
  }

  private static void click(Dialog d, int id) {
    d.findViewById(id).performClick();
    idle();
  }

  private static EditText edit(Dialog d, int id) {
    return d.findViewById(id);
  }

  private static void type(Dialog d, int id, String text) {
    edit(d, id).setText(text);
  }

  /** OK with a bad field: the toast shows, nothing is saved and the dialog stays open. */
  private void rejected(Dialog d, int message) {
    // The preferences are copied into a new map before OK, so the later comparison is against the
    // values held before the press.
    Map<String, ?> before = new HashMap<>(prefs.getAll());
    click(d, R.id.Dlg_ButtonOK);
    assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    assertEquals(before, prefs.getAll());
    assertTrue(d.isShowing());
  }

  private void accepted(Dialog d) {
    click(d, R.id.Dlg_ButtonOK);
    assertFalse(d.isShowing());
  }

  @Test
  public void userSetPositionIsShownTakenInFeetAndKeptOverAPause() {
    // With unitSystem 1 the altitude is taken in feet, so 1000 typed is saved as 304.8 metres
    // (1000 x 0.3048).
    app.unitSystem = 1;
    app.LastLatitude = 23.5;
    Dialog d = row(0);
    assertEquals("23.5", edit(d, R.id.Dlg_Latitude_EditText).getText().toString());
    // The position fields stay disabled until the user-set check box is ticked.
    assertFalse(edit(d, R.id.Dlg_Latitude_EditText).isEnabled());
    click(d, R.id.Dlg_UserSetGPS_CheckBox1);
    assertTrue(edit(d, R.id.Dlg_Latitude_EditText).isEnabled());

    // Latitude 95 is refused with the latitude error and UserSetGPS stays off; 24 then passes.
    type(d, R.id.Dlg_Latitude_EditText, "95");
    type(d, R.id.Dlg_Longitude_EditText, "121");
    type(d, R.id.Dlg_Altitude_EditText, "1000");
    rejected(d, R.string.Setting_UserSetGPS_Error_Latitude);
    assertFalse(app.UserSetGPS);

    type(d, R.id.Dlg_Latitude_EditText, "24");
    accepted(d);
    assertTrue(app.UserSetGPS);
    assertEquals(304.8, app.LastAltitude, 1e-9);
    assertTrue(screen.peakView.peakData.needsRefresh);

    // Pausing writes the user-set flag and the latitude, kept as the long bits of a double under
    // LastLatitude2.
    controller.pause();
    assertTrue(prefs.getBoolean("UserSetGPS", false));
    assertEquals(24.0, Double.longBitsToDouble(prefs.getLong("LastLatitude2", 0)), 0);
  }

  @Test
  public void distanceRangeIsSwappedSavedAndReloadsButCancelKeepsIt() {
    // The shown values come from GlobalVariable, so a max of 100 appears as 100.0.
    app.distanceMin = 0;
    app.distanceMax = 100;
    Dialog d = row(1);
    assertEquals("100.0", edit(d, R.id.Dlg_Distance_Max_EditText).getText().toString());
    type(d, R.id.Dlg_Distance_Min_EditText, "7");
    // Cancel closes the dialog and leaves distanceMin at 0 despite the typed 7.
    click(d, R.id.Dlg_ButtonCancel);
    assertFalse(d.isShowing());
    assertEquals(0, app.distanceMin, 0);

    d = row(1);
    // A min of 300 above a max of 100 is swapped on save: 100 and 300 are stored, and
    // distanceLimit becomes the new max, 300.
    type(d, R.id.Dlg_Distance_Min_EditText, "300");
    type(d, R.id.Dlg_Distance_Max_EditText, "100");
    accepted(d);
    assertEquals(100, prefs.getFloat("Distance_Min", -1), 0);
    assertEquals(300, prefs.getFloat("Distance_Max", -1), 0);
    assertEquals(300, app.distanceLimit, 0);
    assertTrue(screen.peakView.peakData.needsRefresh);
  }

  @Test
  public void peakAmountsAreCheckedThenSaved() {
    app.importAmount = 5000;
    app.maxLabels = 30;
    Dialog d = row(2);
    assertEquals("30", edit(d, R.id.Dlg_DisplayAmount_EditText).getText().toString());
    // An import amount of 50 is under the minimum and refused. An empty display amount is then
    // refused as not an integer, and neither attempt saves anything.
    type(d, R.id.Dlg_ImportAmount_EditText, "50");
    rejected(d, R.string.Setting_PeakAmount_ImportAmount_MinError);
    type(d, R.id.Dlg_ImportAmount_EditText, "2000");
    type(d, R.id.Dlg_DisplayAmount_EditText, "");
    rejected(d, R.string.ErrorMsg_NonInteger);

    type(d, R.id.Dlg_DisplayAmount_EditText, "50");
    accepted(d);
    assertEquals(2000, prefs.getInt("ImportAmount", 0));
    assertEquals(50, app.maxLabels);
    assertTrue(screen.peakView.peakData.needsRefresh);
  }

  @Test
  public void visiblePointsAndPointKindsAreSavedAndReload() {
    Dialog d = row(3);
    // The invisible-point box starts ticked. Clicking clears it, and spinner position 2 is stored
    // as the point priority int.
    assertTrue(((CheckBox) d.findViewById(R.id.Dlg_InvisiblePoint_CheckBox)).isChecked());
    click(d, R.id.Dlg_InvisiblePoint_CheckBox);
    ((Spinner) d.findViewById(R.id.Dlg_PointPriority_Spinner)).setSelection(2);
    accepted(d);
    assertFalse(app.invisiblePoint);
    assertEquals(2, prefs.getInt("PointPriority_int", 0));
    assertTrue(screen.peakView.peakData.needsRefresh);

    // Reset so that the second row's OK must set the refresh flag on its own.
    screen.peakView.peakData.needsRefresh = false;
    app.levelType40 = false;
    d = row(4);
    // levelType40 false shows as an unticked box. Clicking the level-11 box turns level11 off both
    // in memory and in preferences.
    assertFalse(((CheckBox) d.findViewById(R.id.Dlg_LevelType40_CheckBox)).isChecked());
    click(d, R.id.Dlg_LevelType11_CheckBox);
    accepted(d);
    assertFalse(app.level11);
    assertFalse(prefs.getBoolean("LevelType11_bool", true));
    assertTrue(screen.peakView.peakData.needsRefresh);
  }

  @Test
  public void mapRowShowsTheMapAmountAndChecksItsRange() {
    // The map row uses the same display-amount field id as the peak row, but it shows
    // mapDisplayAmount 120 and not maxLabels 30. Here 301 is over its maximum, and saving 150
    // leaves maxLabels untouched.
    app.maxLabels = 30;
    app.mapDisplayAmount = 120;
    Dialog d = row(5);
    assertEquals("120", edit(d, R.id.Dlg_DisplayAmount_EditText).getText().toString());
    type(d, R.id.Dlg_DisplayAmount_EditText, "301");
    rejected(d, R.string.Setting_Map_DisplayAmount_MaxError);
    type(d, R.id.Dlg_DisplayAmount_EditText, "150");
    accepted(d);
    assertEquals(150, prefs.getInt("MapDisplayAmount_int", 0));
    assertEquals(30, app.maxLabels);
  }

  @Test
  public void textSizeRepaintsWithTheNewScale() {
    Dialog d = row(6);
    // The peak text size starts at position 3. Choosing position 5 saves 5 and rescales peakView
    // text to 1.5.
    assertEquals(3, ((Spinner) d.findViewById(R.id.Dlg_TextSize_Peak_Spinner)).getSelectedItemPosition());
    ((Spinner) d.findViewById(R.id.Dlg_TextSize_Peak_Spinner)).setSelection(5);
    accepted(d);
    assertEquals(5, prefs.getInt("Text_Size_Peak", 0));
    assertEquals(1.5f, screen.peakView.textScale, 0);
  }

  @Test
  public void cameraPreviewBoxesAreAppliedWhenTheListCloses() {
    app.showGrid = false;
    Dialog d = row(7);
    // The boxes reflect current values: grid off from showGrid, and the pause-button box ticked.
    assertFalse(((CheckBox) d.findViewById(R.id.Dlg_CP_Grid_CheckBox)).isChecked());
    assertTrue(((CheckBox) d.findViewById(R.id.Dlg_CP_PauseButton_CheckBox)).isChecked());
    click(d, R.id.Dlg_CP_PauseButton_CheckBox);
    accepted(d);
    assertFalse(prefs.getBoolean("CP_PauseButton_CheckBox", true));
    // Saving does not hide the pause button yet; it stays visible until the list closes.
    assertEquals(View.VISIBLE, screen.pauseLrButton.getVisibility());

    // The open list keeps peakData locked. Closing it hides the pause button and unlocks peakData.
    assertTrue(screen.peakView.peakData.locked);
    screen.settingsDialog.findViewById(R.id.ButtonClose).performClick();
    idle();
    assertFalse(screen.settingsDialog.isShowing());
    assertEquals(View.INVISIBLE, screen.pauseLrButton.getVisibility());
    assertFalse(screen.peakView.peakData.locked);
  }

  @Test
  public void geoDataRowOpensTheAreaList() {
    Dialog d = row(8);
    // The geo-data row's dialog contains the expandable area list.
    assertNotNull(d.findViewById(R.id.Dlg_GeoData_ExpandableListView));
  }

  @Test
  public void sensorCorrectionIsCheckedThenSaved() {
    app.offsetAngle = 2.5f;
    Dialog d = row(9);
    assertEquals("2.5", edit(d, R.id.Dlg_AngleOffset_OffsetAngle_EditText).getText().toString());
    // Sensitivity starts at position 4. Azimuth 360 is out of range, 10 passes, and position 9
    // sets SensorMinTime to 200.
    assertEquals(4, ((Spinner) d.findViewById(R.id.Dlg_SensorSensitivity_Spinner)).getSelectedItemPosition());
    type(d, R.id.Dlg_AngleOffset_Azimuth_EditText, "360");
    rejected(d, R.string.ErrorMsg_OutOfRange);
    type(d, R.id.Dlg_AngleOffset_Azimuth_EditText, "10");
    ((Spinner) d.findViewById(R.id.Dlg_SensorSensitivity_Spinner)).setSelection(9);
    accepted(d);
    assertEquals(10f, prefs.getFloat("AngleOffset_Azimuth", 0), 0);
    assertEquals(200, app.SensorMinTime);
  }

  @Test
  public void visibleAngleIsCheckedThenSaved() {
    Dialog d = row(10);
    // Horizontal 5 with vertical 40 is refused as out of range. Horizontal 60 is then saved and
    // also becomes VisibleAngle_Horizontal_Default.
    type(d, R.id.Dlg_VisibleAngle_Horizontal_EditText, "5");
    type(d, R.id.Dlg_VisibleAngle_Vertical_EditText, "40");
    rejected(d, R.string.ErrorMsg_OutOfRange);
    type(d, R.id.Dlg_VisibleAngle_Horizontal_EditText, "60");
    accepted(d);
    assertEquals(60f, prefs.getFloat("VisibleAngle_Horizontal", 0), 0);
    assertEquals(60f, app.VisibleAngle_Horizontal_Default, 1e-4);
  }

  @Test
  public void unitAndCoordinateFormatAreSaved() {
    Dialog d = row(11);
    // Metric is preselected; choosing imperial stores 1 under Unit_Format_Spinner1.
    assertEquals(R.id.UnitType_Metric_RadioButton,
        ((RadioGroup) d.findViewById(R.id.UnitType_RadioGroup)).getCheckedRadioButtonId());
    click(d, R.id.UnitType_Imperial_RadioButton);
    accepted(d);
    assertEquals(1, prefs.getInt("Unit_Format_Spinner1", 0));

    app.coordFormat = 1;
    // coordFormat 1 preselects degrees-minutes; choosing DMS sets and stores 2.
    d = row(12);
    assertEquals(R.id.GPSFormat_DegMin_RadioButton,
        ((RadioGroup) d.findViewById(R.id.GPSFormat_RadioGroup)).getCheckedRadioButtonId());
    click(d, R.id.GPSFormat_DMS_RadioButton);
    accepted(d);
    assertEquals(2, app.coordFormat);
    assertEquals(2, prefs.getInt("GPS_Format_Spinner1", 0));
  }

  @Test
  public void elevationBaseAndGeoidAreReadBackOnTheNextLoad() {
    app.GPS_UseGeoid_CheckBox_Flag = true;
    Dialog d = row(13);
    assertTrue(((CheckBox) d.findViewById(R.id.Dlg_UseGeoid_CheckBox)).isChecked());
    // Choosing GPS as the elevation base gives altitudeMode 1, and the click clears the geoid box.
    click(d, R.id.ElevationBase_GPS_RadioButton);
    click(d, R.id.Dlg_UseGeoid_CheckBox);
    accepted(d);
    assertEquals(1, app.altitudeMode);

    // Memory is overwritten with other values before loadSettings, so the checks prove that the
    // saved values come back from preferences.
    app.altitudeMode = 0;
    app.GPS_UseGeoid_CheckBox_Flag = true;
    screen.loadSettings();
    assertEquals(1, app.altitudeMode);
    assertFalse(app.GPS_UseGeoid_CheckBox_Flag);
  }

  @Test
  public void languageIsPreselectedAndTheRestartNoticeShowsOnClose() {
    // Both language fields are set so the spinner opens on 3; picking 2 stores 2.
    app.UserLanguage_Int = app.TmpUserLanguage_Int = 3;
    Dialog d = row(14);
    Spinner languages = d.findViewById(R.id.Dlg_UserLocale_Spinner1);
    assertEquals(3, languages.getSelectedItemPosition());
    languages.setSelection(2);
    accepted(d);
    assertEquals(2, prefs.getInt("UserLanguage", 0));

    // Closing the settings list after a language change shows the restart toast.
    screen.settingsDialog.findViewById(R.id.ButtonClose).performClick();
    idle();
    assertEquals(app.getString(R.string.Setting_UserLocale_RestartApp), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void introRowClosesTheListAndShowsTheIntroAgain() {
    // The intro row opens no dialog, so row() and its new-dialog checks are not used. The tap
    // closes the list, clears IntroFlag in memory and preferences, and builds pagerView.
    ListView list = screen.settings.listView;
    list.performItemClick(list.getAdapter().getView(15, null, list), 15, 15);
    idle();
    assertFalse(screen.settingsDialog.isShowing());
    assertFalse(app.IntroFlag);
    assertFalse(prefs.getBoolean("IntroFlag", true));
    assertNotNull(screen.pagerView);
  }

  @Test
  public void debugLinesAreSaved() {
    Dialog d = row(16);
    // Ticking the debug level box sets debugModeLevel and stores it.
    click(d, R.id.Dlg_DebugMode_Level_CheckBox);
    accepted(d);
    assertTrue(app.debugModeLevel);
    assertTrue(prefs.getBoolean("DebugMode_Level_bool", false));
  }
}
