/*
 * Holds the app's process-wide settings and live readings as plain public fields on the
 * Application object. Any component reaches the same instance by casting the application context,
 * as ForegroundService does. There are no accessors or locking, so every reader and writer works
 * on the fields directly. ForegroundService reads sensorMode and useGps to choose its location
 * source, and GPS_LastKnown_CheckBox_Flag to decide whether to broadcast a cached fix.
 */
package com.daldalio.tw;

import android.app.Application;

/**
 * Must be declared as the application class, because components cast the application context to
 * this type.
 */
public class GlobalVariable extends Application {

  public int displayMode = 0; 
  public boolean enableAlerts = true; 
  public boolean enableSound = true; 
  public boolean enableVibrate = true; 
  public boolean enableNotifications = true; 
  public float scaleFactor = 1.0f; 
  public float threshold = 5.0f; 
  public int limit = 12; 
  public float gain = 1.0f; 
  public int tabIndex = 0; 
  /**
   * Allocated with three zero entries, unlike Orientation below, which stays null until it is
   * assigned.
   */
  public float[] colorValues = new float[3]; 
  public boolean isDirty = false; 
  public int counter = 0; 
  public int offset = 0; 
  public boolean autoSave = true; 
  public boolean showLastLocation = false; 
  public int selection = 0; 
  public boolean locked = false; 
  /**
   * When useGps is set, 0 selects the platform LocationManager in ForegroundService. Values 1 to 4
   * select fused priorities from high accuracy down to no power, and any other value falls back to
   * high accuracy.
   */
  public int sensorMode = 0; 
  /**
   * Together the two defaults send the service down the fused path: sensorMode 0 alone is not
   * enough while useGps is false, so the fused request is built from the default case.
   */
  public boolean useGps = false;

  /**
   * The live readings below have no initializer, so the numbers start at 0 or 0.0 until something
   * writes them.
   */
  public double altitude; 
  public double latitude; 
  public double longitude; 
  public float elevation; 
  public float pressure; 
  public int status; 
  public float pitch; 
  public float roll; 
  public float azimuth; 
  public int itemCount;
  public float speed; 
  public float distance; 
  public float bearing; 
  public float accuracy; 
  public float heading; 
  public int step; 
  public int batteryLevel; 
  public int sampleCount; 

  public int columns = 4; 
  public int maxItems = 100; 
  public boolean showGrid = true; 
  public boolean showLabels = true; 
  public boolean showLegend = true; 
  public int sortOrder = 0; 
  public boolean showTrack = true; 
  public boolean showWaypoints = true; 
  public boolean showScale = true; 
  public boolean showNorth = true; 
  public boolean showTime = true; 
  public boolean showSpeed = true; 
  public boolean showAltitude = true; 
  public boolean showHeading = true; 
  public boolean showBearing = true; 
  public boolean showDistance = true; 
  public int fontSize = 0; 
  public int lineWidth = 0; 
  public int colorIndex = 0; 
  public boolean showDebug = true; 
  public boolean showHints = true; 
  public boolean isTesting = false; 
  public boolean keepScreenOn = true; 


  public int precision = 3; 
  public int decimals = 3; 
  public boolean useMetric = true; 
  public boolean useImperial = true; 


  public boolean compassEnabled = true; 
  public boolean mapEnabled = true; 
  public boolean satelliteEnabled = true; 
  public boolean trafficEnabled = true; 
  public boolean buildingsEnabled = true; 
  public boolean indoorEnabled = true; 
  public boolean rotateEnabled = true; 
  public boolean tiltEnabled = true; 
  public boolean zoomEnabled = true; 
  public int pageIndex; 
  public boolean showDebugInfo = false; 


  public boolean scrollEnabled = true; 
  public boolean panEnabled = true; 
  public boolean doubleTapEnabled = true; 
  public boolean longPressEnabled = true; 
  public boolean flingEnabled = true; 
  public boolean animateEnabled = true; 
  public boolean snapEnabled = true; 


  public String language = "[en]"; 
  public String customLanguage = ""; 
  public boolean loggingEnabled = false; 
  public boolean firstRun = false; 
  public int retryCount = 0; 
  public int restartCount = 0; 
  public int dataVersion = 0;

  // Settings and runtime state. MainActivity.loadSettings fills them from
  // the "UserDefault" preferences (keys in the comments); the defaults match those of the keys.
  public String Path_Debug = "";
  /**
   * VersionCode, IntroFlag and the other fields here without an initializer start at 0, false or
   * null and keep those values until they are assigned.
   */
  public int VersionCode;
  public boolean IntroFlag;                                   // IntroFlag
  public int IntroLastPage;                                   // IntroLastPage
  public boolean newPermission;
  public int UserLanguage_Int;                                // UserLanguage
  public int TmpUserLanguage_Int;
  public int viewMode;
  public int appliedViewMode;
  public boolean pendingReload;
  public boolean UserSetGPS;                                  // UserSetGPS
  public double LastLatitude;                                 // LastLatitude2
  public double LastLongitude;                                // LastLongitude2
  public double LastAltitude;                                 // LastAltitude2
  /**
   * The distance range defaults to 0 to 100, and distanceLimit starts equal to distanceMax.
   */
  public float distanceMin = 0;                               // Distance_Min
  public float distanceMax = 100;                             // Distance_Max
  public float distanceLimit = 100;                           // live limit from the seek bar
  /**
   * maxLabels has no default here, unlike importAmount (5000) and mapDisplayAmount (300), so it
   * reads 0 until it is set.
   */
  public int maxLabels;                                       // DisplayAmount
  public int importAmount = 5000;                             // ImportAmount
  public boolean invisiblePoint = true;                       // InvisiblePoint_bool
  public boolean smartDetermination = true;                   // SmartDetermination_bool
  public int priorityMode;                                    // PointPriority_int
  public boolean level11 = true;                              // LevelType11_bool
  public boolean level12 = true;                              // LevelType12_bool
  public boolean level10 = true;                              // LevelType10_bool
  public boolean level21 = true;                              // LevelType21_bool
  public boolean level20 = true;                              // LevelType20_bool
  public boolean levelType30 = true;                          // LevelType30_bool
  public boolean levelType40 = true;                          // LevelType40_bool
  public boolean levelType50 = true;                          // LevelType50_bool
  public boolean LevelType99_bool = true;                     // LevelType99_bool
  public boolean mapDisplay = true;                           // MapDisplay_bool
  public int mapMode;                                         // MapMode_int
  public int gMapType;                                        // GMapType_int
  public int mapDisplayAmount = 300;                          // MapDisplayAmount_int
  public boolean gMapMyLocation = true;                       // GMapMyLocation_bool
  public boolean gMapMyLocationRealtime = true;               // GMapMyLocationRealtime_bool
  public boolean gMapLineToPeak = false;                      // GMapLineToPeak_bool
  public boolean gMapLineForAzimuth = true;                   // GMapLineForAzimuth_bool
  public int peakTextSize = 3;                                // Text_Size_Peak
  public int otherTextSize = 3;                               // Text_Size_Other
  public int textSize = 12;                                   // Display_FontSize
  public boolean showInfo = true;                             // CP_GPS_CheckBox
  public boolean showPeakInfo = true;                         // CP_PeakInfo_CheckBox
  public boolean CP_DistanceSeekbar_CheckBox_Flag = true;     // CP_DistanceSeekbar_CheckBox
  public boolean CP_PauseButton_CheckBox_Flag = true;         // CP_PauseButton_CheckBox
  public boolean CP_MountShape_CheckBox_Flag = true;          // CP_MountShape_CheckBox
  public boolean CP_ReloadPeaks_CheckBox_Flag = true;         // CP_ReloadPeaks_CheckBox
  public boolean showCentralPoint = true;                     // CP_CentralPoint_CheckBox
  public boolean showHorizontal = true;                       // CP_Horizontal_CheckBox
  public boolean showAzimuth = true;                          // CP_Azimuth_CheckBox
  public boolean showLeftScale = true;                        // CP_PitchL_CheckBox
  public boolean showRightScale = false;                      // CP_PitchR_CheckBox
  public boolean toastPauseButton = true;                     // Toast_PauseButton_CheckBox
  public boolean toastMountShape = true;                      // Toast_MountShape_CheckBox
  public boolean toastReloadPeaks = true;                     // Toast_ReloadPeaks_CheckBox
  public float azimuthOffset;                                 // AngleOffset_Azimuth
  public float angleOffsetPitch;                              // AngleOffset_Pitch
  public float offsetAngle;                                   // AngleOffset_OffsetAngle
  /**
   * headingSmoothing defaults to 4, while SensorMinTime, which has no preference key, starts at
   * 100.
   */
  public int headingSmoothing = 4;                            // SensorSensitivity
  public int SensorMinTime = 100;
  public boolean CompassCalibrationDetect_bool = true;        // CompassCalibrationDetect_bool
  public float visibleAngleHorizontal;                        // VisibleAngle_Horizontal
  public float visibleAngleVertical;                          // VisibleAngle_Vertical
  /**
   * The zoom-adjusted horizontal angle starts at 0 and is kept separate from the
   * visibleAngleHorizontal preference value.
   */
  public float VisibleAngle_Horizontal_Default;               // zoom-adjusted field of view
  public float verticalFov;
  /**
   * NowValue starts at 1f, while NowZoom starts at 0.
   */
  public float NowValue = 1f;
  public int NowZoom;
  /**
   * Orientation stays null until some component assigns an array, so readers must check for null
   * first.
   */
  public float[] Orientation;
  public boolean AutoRefresh = true;
  public boolean AutoRefresh2 = true;
  public int unitSystem;                                      // Unit_Format_Spinner1
  public int coordFormat;                                     // GPS_Format_Spinner1
  /**
   * Change_Sensor defaults to 1 and is a separate field from sensorMode, which is the field
   * ForegroundService reads.
   */
  public int Change_Sensor = 1;                               // GPS_Priority_Spinner1
  public boolean GPS_Detect_CheckBox_Flag = true;             // GPS_Detect_CheckBox
  /**
   * Defaults to false, so requestLocation does not broadcast a provider's cached fix until this
   * flag is set.
   */
  public boolean GPS_LastKnown_CheckBox_Flag;                 // GPS_LastKnown_CheckBox
  public int altitudeMode;                                    // ElevationBase_Spinner1
  public boolean GPS_UseGeoid_CheckBox_Flag;                  // GPS_UseGeoid_CheckBox
  /**
   * loadStage has no initializer, so its starting stage is 0.
   */
  public int loadStage;                                       // location status
  public float scale;                                         // Screen_Density
  public float mInchesDiameter;                               // Screen_Size
  public int mWidthPixels;                                    // Screen_widthPixels
  public int mHeightPixels;                                   // Screen_heightPixels
  /**
   * Peakeye_Status and Peakeye_Visible default to true, while the four debug-mode flags below
   * default to false.
   */
  public boolean Peakeye_Status = true;                       // Peakeye_Status
  public boolean Peakeye_Visible = true;                      // Peakeye_Visible
  public boolean debugModeBasic;                              // DebugMode_Basic_bool
  public boolean debugModePoint;                              // DebugMode_Point_bool
  public boolean debugModeLevel;                              // DebugMode_Level_bool
  public boolean debugModeOther;                              // DebugMode_Other_bool
  // Geo data server root (tiles under /Geo300/, .pef under /Geo/)
  public String geoServer = "https://geo.example";
}
