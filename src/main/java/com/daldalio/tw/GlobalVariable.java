package com.daldalio.tw;

import android.app.Application;

/**
 * The service casts getApplicationContext to this class, so the manifest must declare it as the
 * application or onCreate throws ClassCastException. Fields keep these defaults until assigned.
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
  public float[] colorValues = new float[3]; 
  public boolean isDirty = false; 
  public int counter = 0; 
  public int offset = 0; 
  public boolean autoSave = true; 
  /**
   * This is only read on the LocationManager path, where it broadcasts each enabled provider's
   * last known fix right after registering.
   */
  public boolean showLastLocation = false; 
  public int selection = 0; 
  public boolean locked = false; 
  /**
   * 0 with useGps selects LocationManager. 1 to 4 select fused priorities, and any other value
   * falls back to high accuracy. The defaults, 0 with useGps false, therefore use the fused client
   * at high accuracy.
   */
  public int sensorMode = 0; 
  /**
   * This only matters together with sensorMode 0. With any other mode the fused client is used
   * regardless.
   */
  public boolean useGps = false;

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
}
