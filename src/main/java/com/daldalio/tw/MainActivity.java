/*
 * Runs a full-screen camera screen with a PeakView overlay whose heading, pitch and roll come from
 * the accelerometer and magnetometer, and swaps in a map layout when the device is tilted past a
 * roll threshold. onCreate picks a storage path and either asks for camera and location
 * permissions or, when they are held, loads settings into the shared GlobalVariable application
 * object and starts two repeating timers. onRequestPermissionsResult repeats that start-up path
 * after a grant. onResume builds the overlay with setupCamera, registers sensors and a location
 * broadcast receiver, and restores the zoom and pause state that onPause saved before releasing
 * the camera. loadSettings must run before setupCamera, because every overlay size is scaled by
 * the stored screen density.
 */
package com.daldalio.tw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.WorkSource;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import api.Api;
import api.ApiClientRegistry;

import apiclient.ApiClientImpl;
import apiclient.ClientCallbacks;

import auth.SignInClientBuilder;

import availability.ApiAvailability;

import broadcast.LocalBroadcastManager;
import broadcast.ReceiverFilter;

import builder.ClientBuilder;

import collection.ArrayMapCompat;

import common.Client;
import common.ClientSettings;

import location.LocationServicesApi;
import location.LocationSettingsRequestData;

import permissions.PermissionHelper;

import helpers.CameraUpdateHelper;
import playservices.PendingSettingsCall;

import signin.SignInApi;
import signin.SignInOptions;

import transform.FadePageTransformer;

import app.ui.ActivityCallbacks;
import app.ui.ActivityHolder;
import app.ui.CameraPreview;
import app.ui.CancelDispatchListener;
import app.ui.ConfirmClickListener;
import app.ui.DelayedUiRunnable;
import app.ui.DistanceSeekBarListener;
import app.ui.ExpiredDialogHelper;
import app.ui.IntroPageChangeCallback;
import app.ui.LocationReceiver;
import app.ui.MainButtonListener;
import app.ui.MainPagerAdapter;
import app.ui.MainServiceConnection;
import app.ui.MapCallbackFragment;
import app.ui.NoOpCallback;
import app.ui.PeakView;
import app.ui.PeriodicTask;
import app.ui.ScreenTimeoutTimer;
import app.ui.SettingsDialogButtonListener;
import app.ui.SettingsListDialog;

public class MainActivity extends FragmentActivity implements SensorEventListener {

    public static final int zeroValue = 0;

    // activity_screen_slide
    public ViewPager2 pagerView;

    /**
     * Created in setupCamera on every resume; onPause releases its camera and sets this to null,
     * so code that runs between pause and the next resume must not use it.
     */
    public CameraPreview cc;
    public PeakView peakView;

    public FrameLayout rootLayout;
    public TextView zoomLabel;
    public TextView distanceLabel;
    public SeekBar distanceSeekBar;
    public ImageButton peakEyeButton;
    public ImageButton pauseUdButton;
    public ImageButton pauseLrButton;
    public ProgressBar loadingSpinner;

    /**
     * onSensorChanged opens the map only when this is 2, setting it to 11, and returns to the
     * camera only when it is 12, setting it to 1; this class never assigns 2 or 12 itself.
     */
    public int viewMode = 2;
    public MapFragment mapView;
    public Dialog settingsDialog;

    public SettingsListDialog settings;
    public MapCallbackFragment alv;
    /**
     * Anchor of the current drag, moved to the latest point after each panning step, so each step
     * turns only the distance since the last event into rotation.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * Number of fingers down; ACTION_DOWN sets it to 1, pointer down and up events adjust it, and
     * pinch zoom runs only while it is 2 or more.
     */
    public int touchCount = 0;
    /**
     * Stays true while a single finger has moved no more than 5 px, so that ACTION_UP treats the
     * gesture as a tap to focus; a second finger or a larger move clears it.
     */
    public boolean onSingleTouchMove = true;
    /**
     * Set by any multi-finger move and cleared on ACTION_UP, so a gesture that started as a pinch
     * never pans the view when only one finger is left.
     */
    public boolean pinchToZoom = false;
    /**
     * Persisted under Msg_Touch_Zoom_Flag so the zoom notice in onTouchEvent is shown only once
     * across runs.
     */
    public boolean zoomDeclare = false;
    /**
     * Distance in pixels between the first two pointers at the last zoom step; each move compares
     * against it, then replaces it.
     */
    public float fingerSpacing;
    public ImageView mFocusView;
    /**
     * While it is at most 100, tilting can open the map; this class only increments it once it is
     * above 100, and each such tilt then shows the limit toast.
     */
    public int mapPlusCount = 0;
    /**
     * onResume resets it to 60 * 60 and onPause lowers it to 180.
     */
    public int foreverTimeOut = 3600;
    /**
     * Set to 24 * 3600 in onCreate and passed to the PeakView constructor in setupCamera.
     */
    public int secondInDay;
    public GlobalVariable globalVariable;

    // SensorEventListener
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;

    /**
     * Computed once in onCreate; LANDSCAPE means the display's natural orientation is landscape,
     * and onSensorChanged then swaps the sensor x and y axes.
     */
    public int deviceRotation; // Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE

    /**
     * Latest throttled samples, already axis-swapped for landscape-natural devices, which together
     * feed SensorManager.getRotationMatrix.
     */
    public final float[] accelerometerReading = new float[3];
    public final float[] magnetometerReading = new float[3];
    /**
     * Orientation is computed only after both flags are true, i.e. after at least one sample of
     * each sensor since onResume reset them.
     */
    public boolean accelerometerReading_run = false;
    public boolean magnetometerReading_run = false;
    /**
     * Reused buffers: a 3x3 rotation matrix and the azimuth, pitch and roll in radians that
     * getOrientation fills.
     */
    public final float[] rotationMatrix = new float[9];
    public final float[] orientationAngles = new float[3];

    // Service
    public ForegroundService myService = null;
    /**
     * Checked in onStop so unbindService is called only when a binding is recorded.
     */
    public boolean mBound = false;
    public final MainServiceConnection connection = new MainServiceConnection(this);

    public ApiClientImpl mApiClient;
    public LocationReceiver broadcastReceiver;

    public LocationManager mLocationManager;
    public long lastUpdateTime = 0;

    /**
     * The opened camera, or null when opening failed; onResume and onPause test it to skip all
     * camera-dependent work.
     */
    public Camera c = null;

    /**
     * Wall-clock times of the last accepted sample per sensor, used to drop events that arrive
     * sooner than SensorMinTime milliseconds.
     */
    public long lastAccelerometerTime = 0;
    public long lastMagnetometerTime = 0;

    /**
     * Each start-up path creates both timers; onDestroy cancels them.
     */
    public Timer sensorTimer;
    public Timer refreshTimer;

    /**
     * The compass calibration dialog while it is shown; compassCalibration marks that calibration
     * is in progress, and compassDone keeps the dialog from being offered again once high accuracy
     * has been reached.
     */
    public AlertDialog compassAD = null;
    public boolean compassCalibration = false;
    public boolean compassDone = false;

    /**
     * The overlay is built in code. Sizes are dp values multiplied by globalVariable.scale, so loadSettings
     * must run first. Without a camera the activity shows a toast and finishes.
     */
    public final void setupCamera() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException
    {
        // Camera.open returns the first back-facing camera, or null when there is none, and throws
        // when the camera cannot be opened; the catch only toasts, leaving cTmp null.
        Camera cTmp = null;
        // On one specific device model the preview orientation is rotated by 180 degrees.
        try { cTmp = Camera.open(); if(Build.MANUFACTURER.equals("LGE") && Build.MODEL.equals("Nexus 5X")) { cTmp.setDisplayOrientation(180);} }
        catch (Exception e) { Toast.makeText(this, R.string.ErrorMsg_OpenCamera, Toast.LENGTH_LONG).show(); }
        if(cTmp != null && Build.MANUFACTURER.equals("LGE") && Build.MODEL.equals("Nexus 5X")) { cTmp.setDisplayOrientation(180);}
        // From here on, c being null is the single signal that no camera is available, both for
        // the overlay below and for the callers in onResume and onPause.
        c = cTmp;
        if(c != null) {

            // One FrameLayout stacks, in the order added, the camera preview, the PeakView
            // overlay, the buttons, the spinner, the labels and the seek bar, so later views draw
            // above earlier ones.
            rootLayout = new FrameLayout(this); rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            cc = new CameraPreview(this, c);  rootLayout.addView(cc);
            // setZOrderOnTop places the PeakView surface above the camera preview's surface, so
            // its drawing stays visible over the video.
            peakView = new PeakView(this, secondInDay); peakView.setZOrderOnTop(true); peakView.running = true; rootLayout.addView(peakView);

            ImageButton imageButton1 = new ImageButton(this); imageButton1.setImageResource(R.mipmap.exit);
            // The 55 dp buttons form a two-column grid at the bottom right: right
            // margins of 10 and 70 dp, bottom margins of 10, 70 and 130 dp, with 60 dp spacing.
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 55), (int)(globalVariable.scale * 55)); layoutParams1.gravity = Gravity.BOTTOM | Gravity.RIGHT; layoutParams1.setMargins(0, 0, (int)(globalVariable.scale * 10), (int)(globalVariable.scale * 10)); rootLayout.addView(imageButton1, layoutParams1);

            ImageButton imageButton2 = new ImageButton(this); imageButton2.setImageResource(R.mipmap.setting);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 55), (int)(globalVariable.scale * 55)); layoutParams2.gravity = Gravity.BOTTOM | Gravity.RIGHT; layoutParams2.setMargins(0, 0, (int)(globalVariable.scale * 70), (int)(globalVariable.scale * 10)); rootLayout.addView(imageButton2, layoutParams2);

            pauseLrButton = new ImageButton(this); pauseLrButton.setImageResource(R.mipmap.pauselr);
            // Button visibility follows the CP_*_CheckBox flags that loadSettings read; a hidden
            // button keeps its slot in the grid.
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 55), (int)(globalVariable.scale * 55)); layoutParams3.gravity = Gravity.BOTTOM | Gravity.RIGHT; layoutParams3.setMargins(0, 0, (int)(globalVariable.scale * 10), (int)(globalVariable.scale * 130)); rootLayout.addView(pauseLrButton, layoutParams3); if(!globalVariable.CP_PauseButton_CheckBox_Flag) { pauseLrButton.setVisibility(View.INVISIBLE); }

            // Starts invisible; onResume shows it only when globalVariable.AutoRefresh is off.
            pauseUdButton = new ImageButton(this); pauseUdButton.setImageResource(R.mipmap.pauseud); pauseUdButton.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 55), (int)(globalVariable.scale * 55)); layoutParams4.gravity = Gravity.BOTTOM | Gravity.RIGHT; layoutParams4.setMargins(0, 0, (int)(globalVariable.scale * 70), (int)(globalVariable.scale * 130)); rootLayout.addView(pauseUdButton, layoutParams4);

            ImageButton imageButton5 = new ImageButton(this); imageButton5.setImageResource(R.mipmap.refresh);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 55), (int)(globalVariable.scale * 55)); layoutParams5.gravity = Gravity.BOTTOM | Gravity.RIGHT; layoutParams5.setMargins(0, 0, (int)(globalVariable.scale * 10), (int)(globalVariable.scale * 70)); rootLayout.addView(imageButton5, layoutParams5); if(!globalVariable.CP_ReloadPeaks_CheckBox_Flag) { imageButton5.setVisibility(View.INVISIBLE); }

            // When Peakeye_Status is off, the button shows the empty image; otherwise peakeye_on
            // or peakeye_off according to Peakeye_Visible.
            peakEyeButton = new ImageButton(this); peakEyeButton.setImageResource(globalVariable.Peakeye_Status ? globalVariable.Peakeye_Visible ? R.mipmap.peakeye_on : R.mipmap.peakeye_off : R.mipmap.empty);
            FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 55), (int)(globalVariable.scale * 55)); layoutParams6.gravity = Gravity.BOTTOM | Gravity.RIGHT; layoutParams6.setMargins(0, 0, (int)(globalVariable.scale * 70), (int)(globalVariable.scale * 70)); rootLayout.addView(peakEyeButton, layoutParams6); if(!globalVariable.CP_MountShape_CheckBox_Flag) { peakEyeButton.setVisibility(View.INVISIBLE); }

            // Starts hidden; onSensorChanged shows it while peakView.peakData.computing is set.
            loadingSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge); loadingSpinner.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParamsLS = new FrameLayout.LayoutParams((int)(globalVariable.scale * 100), (int)(globalVariable.scale * 100)); layoutParamsLS.gravity = Gravity.CENTER; rootLayout.addView(loadingSpinner, layoutParamsLS);

            zoomLabel = new TextView(this); zoomLabel.setTextColor(Color.WHITE); zoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); zoomLabel.setGravity(Gravity.RIGHT);
            FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 200), (int)(globalVariable.scale * 100)); layoutParams7.gravity = Gravity.TOP | Gravity.RIGHT; layoutParams7.setMargins(0, (int)(globalVariable.scale * 30), (int)(globalVariable.scale * 10), 0); rootLayout.addView(zoomLabel, layoutParams7);

            mFocusView = new ImageView(this); mFocusView.setImageResource(R.mipmap.target);
            FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams((int)(globalVariable.scale * 50), (int)(globalVariable.scale * 50)); layoutParams8.gravity = Gravity.CENTER; mFocusView.setVisibility(View.INVISIBLE); rootLayout.addView(mFocusView, layoutParams8);

            // Rotated 180 degrees, so the filled part grows from right to left; it starts full at
            // 100 of 100.
            distanceSeekBar = new SeekBar(this); distanceSeekBar.setMax(100); distanceSeekBar.setProgress(100); distanceSeekBar.setRotation(180); distanceSeekBar.setVisibility(View.VISIBLE);
            int maxSeekWidthDp = 150;
            // The width is half the screen minus 50 dp, clamped to between 150 and 300 dp. For
            // example, 1080 px wide at scale 3 gives 540 - 150 = 390 px, below the 450 px minimum,
            // so it becomes 450.
            float seekWidth = globalVariable.mWidthPixels / 2 - (int)(globalVariable.scale * 50);
            if(seekWidth > maxSeekWidthDp * globalVariable.scale * 2) seekWidth = (int)(maxSeekWidthDp * globalVariable.scale * 2); else if(seekWidth < (maxSeekWidthDp / 2) * globalVariable.scale * 2) seekWidth = (int)((maxSeekWidthDp / 2) * globalVariable.scale * 2); else seekWidth = (int)seekWidth;
            FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams((int)seekWidth, (int)(globalVariable.scale * 30)); layoutParams9.gravity = Gravity.TOP | Gravity.RIGHT; layoutParams9.setMargins(0, 0, 0, 0); rootLayout.addView(distanceSeekBar, layoutParams9); if(!globalVariable.CP_DistanceSeekbar_CheckBox_Flag) { distanceSeekBar.setVisibility(View.INVISIBLE); }

            // The distance label is 15 dp narrower than the seek bar, sits 30 dp from the top just
            // under it, and starts hidden.
            distanceLabel = new TextView(this); distanceLabel.setTextColor(Color.BLUE);  distanceLabel.setBackgroundColor(0x80FFFFFF); distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); distanceLabel.setGravity(Gravity.LEFT); FrameLayout.LayoutParams layoutParams10 = new FrameLayout.LayoutParams((int)(seekWidth - (int)(globalVariable.scale * 15)), (int)(globalVariable.scale * 18)); layoutParams10.gravity = Gravity.TOP | Gravity.RIGHT; layoutParams10.setMargins((int)(globalVariable.scale * 5), (int)(globalVariable.scale * 30), 0, 0); distanceLabel.setVisibility(View.INVISIBLE); rootLayout.addView(distanceLabel, layoutParams10);

            // The overlay replaces any earlier content view, including the intro pager.
            setContentView(rootLayout);

            // The settings list is built after the overlay exists, because it receives the new
            // preview and PeakView objects.
            settingsDialog = new Dialog(this);
            settings = new SettingsListDialog(settingsDialog, getApplicationContext(), cc, peakView, this);

            // The listener index matches the button: 0 exit, 1 settings, 2 left-right pause, 3
            // up-down pause, 4 refresh, 5 peak eye.
            imageButton1.setOnClickListener(new MainButtonListener(this, 0));

            imageButton2.setOnClickListener(new MainButtonListener(this, 1));

            pauseLrButton.setOnClickListener(new MainButtonListener(this, 2));

            pauseUdButton.setOnClickListener(new MainButtonListener(this, 3));

            imageButton5.setOnClickListener(new MainButtonListener(this, 4));

            peakEyeButton.setOnClickListener(new MainButtonListener(this, 5));

            // The refresh button is passed along so that cancelling the settings dialog can act on
            // it.
            settingsDialog.setOnCancelListener(new CancelDispatchListener(this, 1, imageButton5));

            distanceSeekBar.setOnSeekBarChangeListener(new DistanceSeekBarListener(this));

        }
        else { Toast.makeText(getApplicationContext(), R.string.ErrorMsg_NoCamera, Toast.LENGTH_SHORT).show(); finish(); }
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, so the event must hold at least two
     * pointers; for example, points (0,0) and (30,40) give 50.
     */
    public static float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Moves files from two folders under shared external storage into the same relative paths
     * under getFilesDir. On API 23 and later it returns at once unless storage permission is
     * granted.
     */
    public final void copyLegacyFiles() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && PermissionHelper.checkStorage(MainActivity.this) != PackageManager.PERMISSION_GRANTED) { return; }
        File fromPath = new File(Environment.getExternalStorageDirectory() + "/Peakview/.Peakeye/");
        // Each entry is copied in 1024-byte chunks, and the source is deleted only when the copy
        // raised no exception; an entry that cannot be opened as a file, such as a subfolder,
        // shows its exception text in a toast and stays in place.
        if(fromPath.exists()) {
            String path = getFilesDir() + "/Peakview/.Peakeye/";
            // When the target folder cannot be created, the toast names its path and the loop
            // still runs, so each copy then fails with its own toast.
            File directory = new File(path); if(!directory.exists()) { directory.mkdirs(); if(!directory.exists()) { Toast.makeText(this, getResources().getString(R.string.ErrorMsg_StoragePath) + " (" + path + ")", Toast.LENGTH_LONG).show(); }}
            for (File file : fromPath.listFiles()) {
                String errMsg = null; try (InputStream fis = new FileInputStream(file); OutputStream fos = new FileOutputStream(path + file.getName())) { byte[] buf = new byte[1024]; int i = 0; while ((i = fis.read(buf)) != -1) { fos.write(buf, 0, i); } fis.close(); fos.flush(); fos.close(); } catch (FileNotFoundException e) { errMsg = e.toString(); } catch (IOException e) { errMsg = e.toString(); }
                if (errMsg != null) { Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show(); } else { file.delete(); }
            }
            // A file that failed to copy stays, and the folder is deleted only once it is empty.
            fromPath.delete();
        }
        // The same copy-then-delete steps run for the Geo300 folder.
        fromPath = new File(Environment.getExternalStorageDirectory() + "/Peakview/Geo300/");
        if(fromPath.exists()) {
            String path = getFilesDir() + "/Peakview/Geo300/";
            File directory = new File(path); if(!directory.exists()) { directory.mkdirs(); if(!directory.exists()) { Toast.makeText(this, getResources().getString(R.string.ErrorMsg_StoragePath) + " (" + path + ")", Toast.LENGTH_LONG).show(); }}
            for (File file : fromPath.listFiles()) {
                String errMsg = null; try (InputStream fis = new FileInputStream(file); OutputStream fos = new FileOutputStream(path + file.getName())) { byte[] buf = new byte[1024]; int i = 0; while ((i = fis.read(buf)) != -1) { fos.write(buf, 0, i); } fis.close(); fos.flush(); fos.close(); } catch (FileNotFoundException e) { errMsg = e.toString(); } catch (IOException e) { errMsg = e.toString(); }
                if (errMsg != null) { Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show(); } else { file.delete(); }
            }
            fromPath.delete();
        }
    }

    /**
     * Replaces the screen with the intro ViewPager2; onResume calls it while IntroFlag is false.
     * While pagerView is set, onBackPressed ignores the back key.
     */
    public final void setupPager() {
        this.setContentView(R.layout.activity_screen_slide);

        pagerView = findViewById(R.id.pager);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, this);
        pagerView.setAdapter(pagerAdapter);

        // The page callback is given 2 and this activity.
        pagerView.registerOnPageChangeCallback(new IntroPageChangeCallback(2, this));

        // DelayedUiRunnable with index 1 runs 100 ms after the pager is set up.
        new Handler().postDelayed(new DelayedUiRunnable(this, 1), 100);

        pagerView.setPageTransformer(new FadePageTransformer());
    }

    public final void loadSettings() {

        // The system language and country are read before applyLocale can change the default
        // locale; they choose the fallback position below.
        String Language = Locale.getDefault().getLanguage();
        String Country = Locale.getDefault().getCountry();

        SharedPreferences sharedPreferences = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        globalVariable.language = "["+Language+"]";
        // UserLanguage 0 means follow the system, so resources are overridden only for a chosen
        // language; TmpUserLanguage_Int starts as a copy of it.
        globalVariable.TmpUserLanguage_Int = globalVariable.UserLanguage_Int = sharedPreferences.getInt("UserLanguage", 0);
        if(globalVariable.UserLanguage_Int != 0) {
            applyLocale();
        }

        globalVariable.UserSetGPS = sharedPreferences.getBoolean("UserSetGPS", false);
        // The fallback last position depends on region: Hong Kong, then Chinese language or
        // Taiwan, then Japanese language or Japan, then everything else. The values are stored as
        // raw double bits in long preferences and are used only when the key is missing.
        if (Country.equals("HK")) {
            globalVariable.LastLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4626969053850138883L));
            globalVariable.LastLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4637734762814592629L));
            globalVariable.LastAltitude = Double.longBitsToDouble(sharedPreferences.getLong("LastAltitude2", 4626885667169763328L));
        } else if(Language.equals(new Locale("zh").getLanguage()) || Country.equals("TW")) {
            globalVariable.LastLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4627499703705557717L));
            globalVariable.LastLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4638234849905933988L));
            globalVariable.LastAltitude = Double.longBitsToDouble(sharedPreferences.getLong("LastAltitude2", 4659743472654221312L));
        } else if(Language.equals(new Locale("ja").getLanguage()) || Country.equals("JP")) {
            globalVariable.LastLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4630200326206394710L));
            globalVariable.LastLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4639085828453133082L));
            globalVariable.LastAltitude = Double.longBitsToDouble(sharedPreferences.getLong("LastAltitude2", 4655599193426808013L));
        } else {
            globalVariable.LastLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4631653664405532468L));
            globalVariable.LastLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4619441265399415892L));
            globalVariable.LastAltitude = Double.longBitsToDouble(sharedPreferences.getLong("LastAltitude2", 4660667062421553152L));
        }

        // Scan Range Setting
        globalVariable.distanceMin = sharedPreferences.getFloat("Distance_Min", (float) 0);
        globalVariable.distanceMax = sharedPreferences.getFloat("Distance_Max", (float) 100);
        // The distance limit starts at the saved maximum of the scan range.
        globalVariable.distanceLimit = globalVariable.distanceMax;

        // Activity (PeakView) Setting
        globalVariable.maxLabels = sharedPreferences.getInt("DisplayAmount",  0);      // Display Amount
        globalVariable.importAmount = sharedPreferences.getInt("ImportAmount",  5000);      // Import Amount

        // Point Priority Setting
        globalVariable.invisiblePoint = sharedPreferences.getBoolean("InvisiblePoint_bool",  true);
        globalVariable.smartDetermination = sharedPreferences.getBoolean("SmartDetermination_bool",  true);     // Smart Priority
        globalVariable.priorityMode = sharedPreferences.getInt("PointPriority_int",  0);      // Sort Mode

        globalVariable.level11 = sharedPreferences.getBoolean("LevelType11_bool",  true);
        globalVariable.level12 = sharedPreferences.getBoolean("LevelType12_bool",  true);
        globalVariable.level10 = sharedPreferences.getBoolean("LevelType10_bool",  true);
        globalVariable.level21 = sharedPreferences.getBoolean("LevelType21_bool",  true);
        globalVariable.level20 = sharedPreferences.getBoolean("LevelType20_bool",  true);
        globalVariable.levelType30 = sharedPreferences.getBoolean("LevelType30_bool",  true);
        globalVariable.levelType40 = sharedPreferences.getBoolean("LevelType40_bool",  true);
        globalVariable.levelType50 = sharedPreferences.getBoolean("LevelType50_bool",  true);
        globalVariable.LevelType99_bool = sharedPreferences.getBoolean("LevelType99_bool",  true);

        // Map Setting
        globalVariable.mapDisplay = sharedPreferences.getBoolean("MapDisplay_bool",  true);
        globalVariable.mapMode = sharedPreferences.getInt("MapMode_int",  0);          // Map Mode
        globalVariable.gMapType = sharedPreferences.getInt("GMapType_int",  0);
        globalVariable.mapDisplayAmount = sharedPreferences.getInt("MapDisplayAmount_int",  300);          // Map Display Amount
        globalVariable.gMapMyLocation = sharedPreferences.getBoolean("GMapMyLocation_bool",  true);
        globalVariable.gMapMyLocationRealtime = sharedPreferences.getBoolean("GMapMyLocationRealtime_bool",  true);
        globalVariable.gMapLineToPeak = sharedPreferences.getBoolean("GMapLineToPeak_bool",  false);
        globalVariable.gMapLineForAzimuth = sharedPreferences.getBoolean("GMapLineForAzimuth_bool",  true);

        // Display Setting
        globalVariable.peakTextSize = sharedPreferences.getInt("Text_Size_Peak",  3);
        globalVariable.otherTextSize = sharedPreferences.getInt("Text_Size_Other",  3);

        // Display Flag Setting

        globalVariable.showInfo = sharedPreferences.getBoolean("CP_GPS_CheckBox",  true);
        globalVariable.showPeakInfo = sharedPreferences.getBoolean("CP_PeakInfo_CheckBox",  true);
        globalVariable.CP_DistanceSeekbar_CheckBox_Flag = sharedPreferences.getBoolean("CP_DistanceSeekbar_CheckBox", true);
        globalVariable.CP_PauseButton_CheckBox_Flag = sharedPreferences.getBoolean("CP_PauseButton_CheckBox",  true);
        globalVariable.CP_MountShape_CheckBox_Flag = sharedPreferences.getBoolean("CP_MountShape_CheckBox",  true);
        globalVariable.CP_ReloadPeaks_CheckBox_Flag = sharedPreferences.getBoolean("CP_ReloadPeaks_CheckBox",  true);
        globalVariable.showCentralPoint = sharedPreferences.getBoolean("CP_CentralPoint_CheckBox",  true);
        globalVariable.showGrid = sharedPreferences.getBoolean("CP_Grid_CheckBox",  true);
        globalVariable.showHorizontal = sharedPreferences.getBoolean("CP_Horizontal_CheckBox",  true);
        globalVariable.showAzimuth = sharedPreferences.getBoolean("CP_Azimuth_CheckBox",  true);
        globalVariable.showLeftScale = sharedPreferences.getBoolean("CP_PitchL_CheckBox", true);
        globalVariable.showRightScale = sharedPreferences.getBoolean("CP_PitchR_CheckBox", false);

        globalVariable.toastPauseButton = sharedPreferences.getBoolean("Toast_PauseButton_CheckBox",  true);
        globalVariable.toastMountShape = sharedPreferences.getBoolean("Toast_MountShape_CheckBox",  true);
        globalVariable.toastReloadPeaks = sharedPreferences.getBoolean("Toast_ReloadPeaks_CheckBox",  true);

        // GPS Setting
        globalVariable.azimuthOffset = sharedPreferences.getFloat("AngleOffset_Azimuth",  (float) 0);
        globalVariable.angleOffsetPitch = sharedPreferences.getFloat("AngleOffset_Pitch",  (float) 0);
        globalVariable.offsetAngle = sharedPreferences.getFloat("AngleOffset_OffsetAngle",  (float) 0);

        globalVariable.headingSmoothing = sharedPreferences.getInt("SensorSensitivity", 4);
        // SensorMinTime is the sensor throttle in milliseconds. With the default smoothing of 4 it
        // is (4 + 1) * 20 = 100 ms, and onResume passes 100 * 1000 microseconds to
        // registerListener.
        globalVariable.SensorMinTime = (globalVariable.headingSmoothing + 1) * 20;

        globalVariable.CompassCalibrationDetect_bool = sharedPreferences.getBoolean("CompassCalibrationDetect_bool",  true);

        globalVariable.visibleAngleHorizontal = sharedPreferences.getFloat("VisibleAngle_Horizontal", (float) 0);
        globalVariable.visibleAngleVertical = sharedPreferences.getFloat("VisibleAngle_Vertical", (float) 0);
        // The _Default and verticalFov copies are narrowed by zoom in onResume and onTouchEvent,
        // while visibleAngleHorizontal and visibleAngleVertical keep the unzoomed angles.
        globalVariable.VisibleAngle_Horizontal_Default = globalVariable.visibleAngleHorizontal;
        globalVariable.verticalFov = globalVariable.visibleAngleVertical;

        globalVariable.unitSystem = sharedPreferences.getInt("Unit_Format_Spinner1", 0);

        globalVariable.coordFormat = sharedPreferences.getInt("GPS_Format_Spinner1", 0);
        // Change_Sensor and sensorMode both start from the same preference, with a default of 1.
        globalVariable.Change_Sensor = globalVariable.sensorMode = sharedPreferences.getInt("GPS_Priority_Spinner1", 1);

        globalVariable.GPS_Detect_CheckBox_Flag = sharedPreferences.getBoolean("GPS_Detect_CheckBox",  true);
        globalVariable.GPS_LastKnown_CheckBox_Flag = sharedPreferences.getBoolean("GPS_LastKnown_CheckBox",  false);

        globalVariable.altitudeMode = sharedPreferences.getInt("ElevationBase_Spinner1", 0);
        // GPS_UseGeoid_Set records that the geoid choice has been made. On first run, the listed
        // brands on API 28 or later get false and all others get true, and both keys are committed
        // so the choice is kept.
        globalVariable.GPS_UseGeoid_CheckBox_Flag = sharedPreferences.getBoolean("GPS_UseGeoid_Set",  false);
        if(globalVariable.GPS_UseGeoid_CheckBox_Flag)
        {
            globalVariable.GPS_UseGeoid_CheckBox_Flag = sharedPreferences.getBoolean("GPS_UseGeoid_CheckBox",  false);                        // Read from control
        }
        else
        {
            if((Build.BRAND.indexOf("realme") != -1 || Build.BRAND.indexOf("Xiaomi") != -1)  &&  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                globalVariable.GPS_UseGeoid_CheckBox_Flag = false;                        // set control by model
            else
                globalVariable.GPS_UseGeoid_CheckBox_Flag = true;
            sharedPreferences.edit().putBoolean("GPS_UseGeoid_Set", true).putBoolean("GPS_UseGeoid_CheckBox", globalVariable.GPS_UseGeoid_CheckBox_Flag).commit(); // save setable and control back to file
        }

        // Debug Setting
        globalVariable.debugModeBasic = sharedPreferences.getBoolean("DebugMode_Basic_bool",  false);
        globalVariable.debugModePoint = sharedPreferences.getBoolean("DebugMode_Point_bool",  false);
        globalVariable.debugModeLevel = sharedPreferences.getBoolean("DebugMode_Level_bool",  false);
        globalVariable.debugModeOther = sharedPreferences.getBoolean("DebugMode_Other_bool",  false);

        // DPI
        globalVariable.textSize = sharedPreferences.getInt("Display_FontSize", 12);
        // Screen metrics are cached in preferences. If any of them is 0, all are read again from
        // DisplayMetrics and committed.
        globalVariable.scale = sharedPreferences.getFloat("Screen_Density",  (float) 0);
        globalVariable.mInchesDiameter = sharedPreferences.getFloat("Screen_Size",  (float) 0);
        globalVariable.mWidthPixels = sharedPreferences.getInt("Screen_widthPixels",  0);
        globalVariable.mHeightPixels = sharedPreferences.getInt("Screen_heightPixels",  0);
        if(globalVariable.scale == 0 || globalVariable.mInchesDiameter == 0 || globalVariable.mWidthPixels == 0 || globalVariable.mHeightPixels == 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            globalVariable.scale = displaymetrics.density;
            globalVariable.mWidthPixels = displaymetrics.widthPixels;
            globalVariable.mHeightPixels = displaymetrics.heightPixels;
            // The diagonal in inches is sqrt((w/dpi)^2 + (h/dpi)^2); for example, 1080x1920 at 480
            // dpi gives sqrt(2.25^2 + 4^2), about 4.59.
            globalVariable.mInchesDiameter = (float) Math.sqrt( Math.pow((double) globalVariable.mWidthPixels / displaymetrics.densityDpi, 2) + Math.pow((double) globalVariable.mHeightPixels / displaymetrics.densityDpi, 2));
            sharedPreferences.edit().putFloat("Screen_Density", globalVariable.scale).putFloat("Screen_Size", globalVariable.mInchesDiameter).putInt("Screen_widthPixels", globalVariable.mWidthPixels).putInt("Screen_heightPixels", globalVariable.mHeightPixels).commit();
        }

        // Automatic label count is the diagonal times 5, rounded: 4.59 * 5 + 0.5 = 23.45, so 23
        // labels.
        if(globalVariable.maxLabels == 0) { globalVariable.maxLabels = (int)((double)(globalVariable.mInchesDiameter * 5) + 0.5); }

        // Version Code
        globalVariable.VersionCode = sharedPreferences.getInt("Version_Code", 0);
        // A stored version below 16, including the missing-key default of 0, is replaced by 95 and
        // committed.
        if (globalVariable.VersionCode < 16) { globalVariable.VersionCode = 95; sharedPreferences.edit().putInt("Version_Code", globalVariable.VersionCode).commit(); }

        zoomDeclare = sharedPreferences.getBoolean("Msg_Touch_Zoom_Flag", false);

        sharedPreferences.getBoolean("Msg_Peakeye_Flag6",  false);
        globalVariable.Peakeye_Status = sharedPreferences.getBoolean("Peakeye_Status",  true);
        globalVariable.Peakeye_Visible = sharedPreferences.getBoolean("Peakeye_Visible",  true);
        globalVariable.IntroFlag = sharedPreferences.getBoolean("IntroFlag",  false);
        globalVariable.IntroLastPage = sharedPreferences.getInt("IntroLastPage",  0);
        // Only a stored version of exactly 16 reaches this branch; it marks the intro as seen, so
        // onResume skips setupPager.
        if (globalVariable.VersionCode == 16  && globalVariable.IntroFlag == false) { globalVariable.IntroFlag = true; sharedPreferences.edit().putBoolean("IntroFlag", globalVariable.IntroFlag).commit(); }

    }

    /**
     * A live fix replaces the stored position only when the user did not set one and peakView.hasFix
     * is set. Altitude is stored minus the geoid offset, or 0 when the fix has none.
     */
    public final void saveSettings() {

        SharedPreferences sharedPreferences = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);

        // peakView must already exist, which holds only after setupCamera has run; onPause calls
        // this only when the camera was opened.
        if (!globalVariable.UserSetGPS && peakView.hasFix) {
            globalVariable.LastLatitude = peakView.location.getLatitude();
            globalVariable.LastLongitude = peakView.location.getLongitude();
            if( peakView.location.hasAltitude()) {
                globalVariable.LastAltitude = peakView.location.getAltitude() - peakView.peakData.geoidOffset;
            }
            else {
                globalVariable.LastAltitude = 0;
            }
        }
        // UserSetGPS is written as set, so a manual position survives a restart. commit writes
        // synchronously, before onPause returns.
        sharedPreferences.edit()
                .putBoolean("UserSetGPS", globalVariable.UserSetGPS)
                .putLong("LastLongitude2", Double.doubleToLongBits(globalVariable.LastLongitude))
                .putLong("LastLatitude2", Double.doubleToLongBits(globalVariable.LastLatitude))
                .putLong("LastAltitude2", Double.doubleToLongBits(globalVariable.LastAltitude))
                .putFloat("VisibleAngle_Horizontal", globalVariable.visibleAngleHorizontal)
                .putFloat("VisibleAngle_Vertical", globalVariable.visibleAngleVertical)
                .putInt("DisplayAmount", globalVariable.maxLabels)
                .putInt("ImportAmount", globalVariable.importAmount)

                .putInt("Display_FontSize", globalVariable.textSize)

                .putBoolean("Peakeye_Status", globalVariable.Peakeye_Status)
                .putBoolean("Peakeye_Visible", globalVariable.Peakeye_Visible)
                .commit();
    }

    /**
     * Maps UserLanguage_Int 1 to 18 to fixed locales, 0 to the current default, and any other
     * value to English. It updates both the activity and application resources, so strings read
     * through getApplicationContext follow the same language.
     */
    public final void applyLocale() {
        Locale locale = null;
        if (globalVariable.UserLanguage_Int == 0)      { locale = Locale.getDefault(); }
        else if (globalVariable.UserLanguage_Int == 1) { locale = new Locale("in"); }     // 印尼文
        else if (globalVariable.UserLanguage_Int == 2) { locale = new Locale("de"); }     // 德文
        else if (globalVariable.UserLanguage_Int == 3) { locale = new Locale("en"); }     // 英文
        else if (globalVariable.UserLanguage_Int == 4) { locale = new Locale("es"); }     // 西班牙文 = Spain
        else if (globalVariable.UserLanguage_Int == 5) { locale = new Locale("fr"); }     // 法文
        else if (globalVariable.UserLanguage_Int == 6) { locale = new Locale("it"); }     // 義大利文
        else if (globalVariable.UserLanguage_Int == 7) { locale = new Locale("nl"); }     // 荷蘭文
        else if (globalVariable.UserLanguage_Int == 8) { locale = new Locale("pt"); }     // 葡萄牙文
        else if (globalVariable.UserLanguage_Int == 9) { locale = new Locale("el"); }     // 希臘文
        else if (globalVariable.UserLanguage_Int == 10) { locale = new Locale("ru"); }    // 俄文
        else if (globalVariable.UserLanguage_Int == 11) { locale = new Locale("uk"); }    // 烏克蘭文 = Ukraine
        else if (globalVariable.UserLanguage_Int == 12) { locale = new Locale("ar"); }    // 阿拉伯文
        else if (globalVariable.UserLanguage_Int == 13) { locale = new Locale("th"); }    // 泰文
        else if (globalVariable.UserLanguage_Int == 14) { locale = new Locale("ko"); }    // 韓文
        else if (globalVariable.UserLanguage_Int == 15) { locale = new Locale("zh", "TW"); }    // 繁體中文 = Taiwan
        else if (globalVariable.UserLanguage_Int == 16) { locale = new Locale("zh", "HK"); }    // 繁體中文 = Hong Kong
        else if (globalVariable.UserLanguage_Int == 17) { locale = new Locale("zh", "CN"); }    // 簡體中文 = China
        else if (globalVariable.UserLanguage_Int == 18) { locale = new Locale("ja"); }    // 日文
        else { locale = new Locale("en"); }
        // The language is stored with brackets, for example "[de]" for value 2, and "[zh]" for
        // each of the three Chinese variants.
        globalVariable.language = "["+locale.getLanguage()+"]";

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Resources resources2 = getApplicationContext().getResources();
        Configuration configuration2 = resources2.getConfiguration();
        configuration2.setLocale(locale);
        resources2.updateConfiguration(configuration2, resources2.getDisplayMetrics());
    }

    /**
     * View mode 0 is the system default: CancelDispatchListener calls this before recreate() to
     * put the system locale back on both resources, as applyLocale does for a chosen language.
     */
    public final void applyDefaultViewMode() {
        // Resources.getSystem reflects the device locale, not the one this app set on its own
        // resources.
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        globalVariable.language = "["+locale.getLanguage()+"]";
        for (Resources resources : new Resources[] { getResources(), getApplicationContext().getResources() }) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Runs once per pendingReload request after the settings list closes. The peaks reload on the
     * next frame, as with the refresh button.
     */
    public final void reload() {
        peakView.peakData.needsRefresh = true;
    }

    // ------------------------------------------ Activity -------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and fullscreen flags are set before any content view; setupCamera or setupPager
        // sets the content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The application object must be a GlobalVariable; all settings and cross-screen state
        // live there.
        globalVariable = (GlobalVariable) getApplicationContext();
        // Change_Sensor is read early because onRequestPermissionsResult tests it before
        // loadSettings has run.
        globalVariable.Change_Sensor = getSharedPreferences("UserDefault", Context.MODE_PRIVATE).getInt("GPS_Priority_Spinner1", 1);
        // newPermission stays false until the start-up path completes, and both onResume and
        // onPause skip their camera and sensor work while it is false.
        globalVariable.newPermission = false;

        broadcastReceiver = new LocationReceiver(this);

        // Current Rotation
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = wm.getDefaultDisplay().getRotation();
        // Detects a landscape-natural device: rotation 0 or 180 with a landscape configuration, or
        // 90 or 270 with a portrait one. For example, a device held at its rotation 0 that reports
        // landscape gets LANDSCAPE here.
        if (
                ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && Configuration.ORIENTATION_LANDSCAPE == config.orientation)
                        ||
                        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && Configuration.ORIENTATION_PORTRAIT == config.orientation)){ deviceRotation = Configuration.ORIENTATION_LANDSCAPE; } else { deviceRotation = Configuration.ORIENTATION_PORTRAIT; }

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The screen is kept on while this window is shown; ScreenTimeoutTimer is started
        // alongside.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ScreenTimeoutTimer myTimer = new ScreenTimeoutTimer(this);
        myTimer.start();

        // app folder Permission
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && PermissionHelper.checkStorage(MainActivity.this) != PackageManager.PERMISSION_GRANTED) {
            // Path_Debug is the base folder that onPause prunes under /Peakview/.Peakeye/. Without
            // storage permission it is the private files folder; with permission it is the
            // external root only if a Peakview/Debug folder already exists there.
            globalVariable.Path_Debug = getFilesDir() + "";
            copyLegacyFiles();
        } else {
            globalVariable.Path_Debug = Environment.getExternalStorageDirectory() + "/Peakview/Debug";
            File file = new File(globalVariable.Path_Debug);

            if(file.exists()) {
                globalVariable.Path_Debug = Environment.getExternalStorageDirectory() + "";
            }
            else {
                globalVariable.Path_Debug = getFilesDir() + "";
                copyLegacyFiles();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // permissions collects rationale messages to show, and permissionsList collects the
            // permission names to request.
            List<String> permissions = new ArrayList<>();
            ArrayList permissionsList = new ArrayList();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) { permissions.add(getString(R.string.Msg_Permission_Camera)); }
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) { permissions.add(getString(R.string.Msg_Permission_GPS)); }
            }

            if (permissionsList.size() > 0) {

                // When any rationale is due, a non-cancelable dialog lists the messages joined by
                // commas, and ConfirmClickListener receives the list; otherwise the request is
                // sent straight away.
                if (permissions.size() > 0) {

                    String message = getString(R.string.Msg_Permission_Declare) + permissions.get(0);

                    for (int index = 1; index < permissions.size(); index++) {
                        message = message + ", " + ((String) permissions.get(index));
                    }
                    ConfirmClickListener confirmClickListener = new ConfirmClickListener(this, 1, permissionsList);
                    new AlertDialog.Builder(this).setMessage(message)
                            .setPositiveButton(R.string.Submit_Close, confirmClickListener).setCancelable(false).create().show();
                } else {
                    PermissionHelper.requestPermissions(this, (String[]) permissionsList.toArray(new String[permissionsList.size()]));
                }
            } else {
                globalVariable.newPermission = true;

                loadSettings();
                if (myService != null) {
                    myService.requestLocation();
                }
                alv = new MapCallbackFragment(this.getApplicationContext());

                sensorTimer = new Timer();
                refreshTimer = new Timer();

                sensorTimer.schedule(new PeriodicTask(this, 1), 5000, 5000);
                refreshTimer.schedule(new PeriodicTask(this, 0), 20000, 20000);

            }

        }
        else {
            // Before API 23, permissions are granted at install time, so the same start-up runs
            // without any request.
            globalVariable.newPermission = true;

            loadSettings();

            alv = new MapCallbackFragment(this.getApplicationContext());

            sensorTimer = new Timer();
            refreshTimer = new Timer();

            sensorTimer.schedule(new PeriodicTask(this, 1),5000, 5000);
            refreshTimer.schedule(new PeriodicTask(this, 0), 20000, 20000);

        }

        // Set before onResume, which passes it to the PeakView constructor in setupCamera.
        secondInDay = 24 * 3600;

        mainHandler = new Handler();

    }

    public Handler mainHandler;

    @Override
    public final void onStart() {
        super.onStart();

        // BIND_AUTO_CREATE starts the service if it is not running; onStop unbinds only when
        // mBound is set.
        bindService(
                new Intent(this, ForegroundService.class),
                connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restores the longer timeout value that onPause lowered.
        foreverTimeOut = 60 * 60;
        if (globalVariable.newPermission == true) {

            // Clearing both flags keeps orientation from being computed until a fresh sample of
            // each sensor has arrived.
            accelerometerReading_run = false;
            magnetometerReading_run = false;
            // The sampling period is SensorMinTime converted from milliseconds to microseconds; it
            // is only a hint to the system, so onSensorChanged throttles again.
            sensorManager.registerListener(this, accelerometer, globalVariable.SensorMinTime * 1000);
            sensorManager.registerListener(this, magnetometer, globalVariable.SensorMinTime * 1000);
            try {
                // The overlay is rebuilt on every resume because onPause released the camera and
                // dropped the preview.
                setupCamera();
            } catch (InvalidKeyException e) {       Toast.makeText(this, "[Error] InvalidKeyException", Toast.LENGTH_LONG).show();
            } catch (NoSuchAlgorithmException e) {  Toast.makeText(this, "[Error] NoSuchAlgorithmException", Toast.LENGTH_LONG).show();
            } catch (NoSuchPaddingException e) {    Toast.makeText(this, "[Error] NoSuchPaddingException", Toast.LENGTH_LONG).show();
            } catch (IllegalBlockSizeException e) { Toast.makeText(this, "[Error] IllegalBlockSizeException", Toast.LENGTH_LONG).show();
            } catch (BadPaddingException e) {       Toast.makeText(this, "[Error] BadPaddingException", Toast.LENGTH_LONG).show();
            } catch (IOException e) {               Toast.makeText(this, "[Error] IOException", Toast.LENGTH_LONG).show(); }
            // Without a camera setupCamera has toasted and finished; there is no screen to set up.
            if (c == null) { sensorManager.unregisterListener(this); return; }

            // register the location receiver for the local broadcast
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            LocationReceiver localReceiver = broadcastReceiver;
            IntentFilter intentFilter = new IntentFilter("com.daldalio.tw.broadcast");
            // Registers the receiver the way LocalBroadcastManager.registerReceiver does: one
            // ReceiverFilter in the receivers map, keyed by receiver, and in the actions map under
            // each action of the filter. onPause removes both entries.
            synchronized (localBroadcastManager.receivers) {
                ReceiverFilter receiverFilter = new ReceiverFilter(localReceiver, intentFilter);
                ArrayList arrayList = (ArrayList) localBroadcastManager.receivers.get(localReceiver);
                if (arrayList == null) {
                    arrayList = new ArrayList(1);
                    localBroadcastManager.receivers.put(localReceiver, arrayList);
                }
                arrayList.add(receiverFilter);
                for (int i = 0; i < intentFilter.countActions(); i++) {
                    String action = intentFilter.getAction(i);
                    ArrayList arrayList2 = (ArrayList) localBroadcastManager.actions.get(action);
                    if (arrayList2 == null) {
                        arrayList2 = new ArrayList(1);
                        localBroadcastManager.actions.put(action, arrayList2);
                    }
                    arrayList2.add(receiverFilter);
                }
            }
            // Rerun on every resume, so loadStage reflects whether providers are enabled now.
            connectLocationManager();

            // Once the current calendar year passes the fixed limit, ExpiredDialogHelper shows its
            // dialog on each resume.
            int now = Calendar.getInstance().get(Calendar.YEAR);
            if (now > 2025) {// 使用期限
                ExpiredDialogHelper dialogHelper = new ExpiredDialogHelper(getApplicationContext(), 1);
                dialogHelper.showExpiredDialog(this);
            }

            // Restores the zoom saved in onPause when it is positive and above the new preview's
            // level. Zoom support and limits are read from the camera, then the saved level is
            // applied.
            if (globalVariable.NowZoom > cc.zoomLevel && globalVariable.NowZoom > 0) {

                Camera.Parameters params = cc.camera.getParameters();
                cc.zoomSupported = params.isZoomSupported();
                if (cc.zoomSupported) {
                    cc.maxZoom = params.getMaxZoom();
                    cc.zoomRatios = params.getZoomRatios();
                    cc.applyZoom(-1);
                }
                cc.zoomLevel = globalVariable.NowZoom;
                zoomLabel.setVisibility(View.VISIBLE);

                // The label turns red at or above half the maximum zoom level and stays white
                // below it.
                if (cc.zoomLevel < (0.5 * cc.maxZoom))
                    zoomLabel.setTextColor(Color.WHITE);
                else
                    zoomLabel.setTextColor(Color.RED);

                globalVariable.NowValue = cc.applyZoom(cc.zoomLevel);
                // The zoomed field of view is 2 * atan(tan(base/2) / zoom); for example, a 60
                // degree base at 2x gives 2 * atan(0.577 / 2), about 32.2 degrees.
                globalVariable.VisibleAngle_Horizontal_Default = (float) Math.toDegrees(Math.atan((Math.tan(globalVariable.visibleAngleHorizontal / 2f * Math.PI / 180)) / globalVariable.NowValue)) * 2;
                globalVariable.verticalFov = (float) Math.toDegrees(Math.atan((Math.tan(globalVariable.visibleAngleVertical / 2f * Math.PI / 180)) / globalVariable.NowValue)) * 2;

                if (globalVariable.NowValue >= 0)
                    zoomLabel.setText("⊕" + globalVariable.NowValue + "x");

            }

            // Without a usable fix, or before loading, and unless a manual position is set and the
            // data is unlocked, both auto-refresh flags are forced on and the pause icons reset.
            // Otherwise the orientation saved in onPause and the pause state are restored, and a
            // refresh is requested.
            if ((!peakView.hasFix || globalVariable.loadStage <= 0) && (!globalVariable.UserSetGPS || peakView.peakData.locked)) {

                // The empty branch covers both flags already being on; any other case turns both
                // on.
                if (!(!globalVariable.AutoRefresh || !globalVariable.AutoRefresh2)) {
                } else {
                    globalVariable.AutoRefresh = globalVariable.AutoRefresh2 = true;
                    pauseLrButton.setImageResource(R.mipmap.pauselr);
                    pauseUdButton.setImageResource(R.mipmap.pauseud);
                    pauseUdButton.setVisibility(View.INVISIBLE);
                }

            } else {
                // onPause stored a clone, so this array is independent of any earlier PeakView.
                peakView.orientation = globalVariable.Orientation;

                if (globalVariable.AutoRefresh) {
                    pauseLrButton.setImageResource(R.mipmap.pauselr);
                    pauseUdButton.setVisibility(View.INVISIBLE);
                } else {
                    pauseLrButton.setImageResource(R.mipmap.playlr);
                    pauseUdButton.setVisibility(View.VISIBLE);
                }
                if (globalVariable.AutoRefresh2) {
                    pauseUdButton.setImageResource(R.mipmap.pauseud);
                } else {
                    pauseUdButton.setImageResource(R.mipmap.playud);
                }

                peakView.peakData.needsRefresh = true;

            }

        }

        // The intro pager replaces whatever content view setupCamera set.
        if (globalVariable.IntroFlag == false) { setupPager(); }

    }

    // ------------------------------------------- Service -------------------------------------------

    @Override
    public final void onStop() {
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Timer.cancel discards the scheduled PeriodicTask runs; the null checks cover an activity
        // that never reached start-up.
        if (sensorTimer != null) {
            sensorTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> map;
        if (requestCode != PermissionHelper.REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {

            // Both permissions are assumed granted first, so one that was already held and left
            // out of the request does not count as denied.
            map = new HashMap<String, Integer>();
            map.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            map.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++) { map.put(permissions[i], grantResults[i]); }
            // The camera is always required; location is required only when Change_Sensor is 0.
            // For example, with Change_Sensor 1 and location denied, start-up still runs.
            if (((Integer) map.get(Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED && (globalVariable.Change_Sensor != 0 || ((Integer) map.get(Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED)) {
                globalVariable.newPermission = true;
                loadSettings();
                if (myService != null) {
                    myService.requestLocation();
                }

                alv = new MapCallbackFragment(this.getApplicationContext());

                sensorTimer = new Timer();
                refreshTimer = new Timer();

                sensorTimer.schedule(new PeriodicTask(this, 1), 5000, 5000);
                refreshTimer.schedule(new PeriodicTask(this, 0), 20000, 20000);

            } else {
                // On denial, a non-cancelable dialog takes its text from ExpiredDialogHelper's
                // resources, and SettingsDialogButtonListener 0 handles its close button.
                globalVariable.newPermission = false;
                ExpiredDialogHelper dialogHelper = new ExpiredDialogHelper(getApplicationContext(), 0);
                new AlertDialog.Builder(this).setCancelable(false).setTitle(dialogHelper.resources.getString(R.string.Msg_Permission_Denied_Title)).setMessage(dialogHelper.resources.getString(R.string.Msg_Permission_Denied_Description)).setPositiveButton(dialogHelper.resources.getString(R.string.Submit_Close), new SettingsDialogButtonListener(0, dialogHelper)).create().show();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Lowered while the screen is in the background; onResume sets it back to 60 * 60.
        foreverTimeOut = 180;
        if (!globalVariable.newPermission || c == null) { } else {

            // Zoom and a clone of the orientation are saved so onResume can restore them into the
            // new PeakView without sharing an array.
            globalVariable.NowZoom = cc.zoomLevel;
            globalVariable.Orientation = peakView.orientation.clone();

            peakView.running = false;
            // Sensors stop before the camera is released, so no sensor event reaches a PeakView
            // whose screen is torn down.
            sensorManager.unregisterListener(this);

            if (cc != null) {
                // The camera is released so it can be opened again; setupCamera opens a fresh one
                // on resume.
                cc.camera.release();
                cc.camera = null;
                cc = null;
            }
            if (mapView != null) {
                try {
                    // commit can throw IllegalStateException once the activity state is saved; the
                    // catch ignores it.
                    getFragmentManager().beginTransaction().remove(mapView).commit();
                } catch (Exception e) {
                }
            }
            saveSettings();

            Calendar calendar = Calendar.getInstance();
            // interval is the number of days to subtract.
            int interval = -180;
            // The cutoff is now minus 180 days.
            calendar.add(Calendar.DAY_OF_YEAR, interval);

            // Walks the cache folder depth-first with an explicit stack and collects every file.
            // Files last modified before the cutoff are deleted; folders are kept. For example, a
            // file from 200 days ago is removed and one from 100 days ago stays.
            File home = new File(globalVariable.Path_Debug+"/Peakview/.Peakeye/");

            if (home.exists()) {
                Stack<File> dirlist = new Stack<File>();
                ArrayList<File> farraylist = new ArrayList<File>();
                dirlist.clear();
                dirlist.push(home);
                while (!dirlist.isEmpty()) {
                    File dirCurrent = dirlist.pop();
                    File[] fileList = dirCurrent.listFiles();
                    for (File f : fileList) {
                        if (f.isDirectory())
                            dirlist.push(f);
                        else
                            farraylist.add(f);
                    }
                }
                for (int i = 0; i < farraylist.size(); i++) {
                    File FileCurrent = farraylist.get(i);
                    if (FileCurrent.exists()) {
                        Date lastModDate = new Date(FileCurrent.lastModified());
                        if (lastModDate.before(calendar.getTime())) {
                            FileCurrent.delete();
                        }
                    }
                }
            }
            // unregister the location receiver from the local broadcast
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            LocationReceiver localReceiver = broadcastReceiver;
            HashMap hashMap = localBroadcastManager.receivers;
            synchronized (hashMap) {
                // Removing the receiver's entry returns every filter it registered; each is marked
                // dead before its action lists are cleaned.
                ArrayList arrayList = (ArrayList) localBroadcastManager.receivers.remove(localReceiver);
                if (arrayList != null) {
                    // The loops run backwards so removing an entry does not skip the next. An action left
                    // with no filters is dropped from the map.
                    for (int i = arrayList.size() - 1; i >= 0; i--) {
                        ReceiverFilter receiverFilter = (ReceiverFilter) arrayList.get(i);
                        receiverFilter.dead = true;
                        for (int i2 = 0; i2 < receiverFilter.filter.countActions(); i2++) {
                            String action = receiverFilter.filter.getAction(i2);
                            ArrayList arrayList2 = (ArrayList) localBroadcastManager.actions.get(action);
                            if (arrayList2 != null) {
                                for (int i3 = arrayList2.size() - 1; i3 >= 0; i3--) {
                                    ReceiverFilter receiverFilter2 = (ReceiverFilter) arrayList2.get(i3);
                                    if (receiverFilter2.receiver == localReceiver) {
                                        receiverFilter2.dead = true;
                                        arrayList2.remove(i3);
                                    }
                                }
                                if (arrayList2.size() <= 0) {
                                    localBroadcastManager.actions.remove(action);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------- Touch Events  -------------------------------------------

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so pointer down and up events for any finger
        // match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchCount = 1;
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the tap and records the starting spacing for pinch zoom.
                touchCount++;
                onSingleTouchMove = false;
                fingerSpacing = fingerSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch zoom needs two or more fingers and a camera that supports zoom; spacing
                // changes within 1 px are ignored.
                if (touchCount >= 2 && cc.zoomSupported) {
                    pinchToZoom = true;
                    if (cc.zoomLevel > 0) {
                        zoomLabel.setVisibility(View.VISIBLE);
                    }
                    float value = fingerSpacing(event);
                    if (value > fingerSpacing + 1) {
                        float scale = value / fingerSpacing;
                        if (cc.zoomLevel <= cc.maxZoom) {
                            // Zooming in uses (level + 1) * scale, so level 0 can still grow. For
                            // example, level 10 with spacing 200 to 220 gives 11 * 1.1 = 12.1,
                            // truncated to 12 and capped at maxZoom.
                            cc.zoomLevel = (int) ((cc.zoomLevel + 1) * scale);
                            if (cc.zoomLevel > cc.maxZoom) cc.zoomLevel = cc.maxZoom;
                            if (cc.zoomLevel < (0.5 * cc.maxZoom)) zoomLabel.setTextColor(Color.WHITE); else zoomLabel.setTextColor(Color.RED);
                            globalVariable.NowValue = cc.applyZoom(cc.zoomLevel); globalVariable.VisibleAngle_Horizontal_Default = (float) Math.toDegrees(Math.atan((Math.tan(globalVariable.visibleAngleHorizontal / 2f * Math.PI / 180)) / globalVariable.NowValue)) * 2; globalVariable.verticalFov = (float) Math.toDegrees(Math.atan((Math.tan(globalVariable.visibleAngleVertical / 2f * Math.PI / 180)) / globalVariable.NowValue)) * 2;
                            if (globalVariable.NowValue >= 0) zoomLabel.setText("⊕" + globalVariable.NowValue + "x");
                        }
                        // The baseline moves to the current spacing, so each step scales only by
                        // the change since the previous move.
                        fingerSpacing = value;

                        // The first time the zoom factor exceeds 3, the flag is committed and a
                        // notice is shown, only once across runs.
                        if (!zoomDeclare && globalVariable.NowValue > 3) {
                            zoomDeclare = true;
                            getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putBoolean("Msg_Touch_Zoom_Flag", true).commit();
                            new AlertDialog.Builder(this).setMessage(getString(R.string.Msg_Touch_Zoom_Declare)).setPositiveButton(R.string.Submit_Close, null).setCancelable(false).create().show();
                        }

                    } else if (value < fingerSpacing - 1) {
                        float scale = value / fingerSpacing;
                        if (cc.zoomLevel >= 0) {
                            // Zooming out uses level * scale, truncated; for example, 12 * 0.9 =
                            // 10.8 becomes 10, and 1 * 0.9 becomes 0.
                            cc.zoomLevel = (int) ((cc.zoomLevel * scale));
                            // 為何會取到負值？
                            if (cc.zoomLevel < 0) { cc.zoomLevel = 0; }
                            if (cc.zoomLevel < (0.5 * cc.maxZoom)) zoomLabel.setTextColor(Color.WHITE); else zoomLabel.setTextColor(Color.RED);
                            globalVariable.NowValue = cc.applyZoom(cc.zoomLevel); globalVariable.VisibleAngle_Horizontal_Default = (float) Math.toDegrees(Math.atan((Math.tan(globalVariable.visibleAngleHorizontal / 2f * Math.PI / 180)) / globalVariable.NowValue)) * 2; globalVariable.verticalFov = (float) Math.toDegrees(Math.atan((Math.tan(globalVariable.visibleAngleVertical / 2f * Math.PI / 180)) / globalVariable.NowValue)) * 2;
                            if (globalVariable.NowValue >= 0) zoomLabel.setText("⊕" + globalVariable.NowValue + "x");
                        }
                        fingerSpacing = value;
                    }
                } else if(onSingleTouchMove) {
                    float x = event.getX();
                    float y = event.getY();
                    float bx = Math.abs(x - touchStartX);
                    float by = Math.abs(y - touchStartY);
                    if (bx + by > 5) {
                        touchStartX = x;
                        touchStartY = y;
                        onSingleTouchMove = false;
                    }
                } else {

                    {
                        if (pinchToZoom == false) {
                            float x = event.getX();
                            float y = event.getY();

                            if (x != touchStartX || y != touchStartY)
                            {
                                // A drag within 30 degrees of horizontal, where |dx|/|dy| > 1.732,
                                // turns orientation[0] only while AutoRefresh is off; a drag
                                // within 30 degrees of vertical turns orientation[2] only while
                                // AutoRefresh2 is off. Diagonal drags change nothing but still
                                // move the anchor.
                                if (
                                        (( y == touchStartY && x != touchStartX) || Math.abs(x - touchStartX) / Math.abs(y - touchStartY) > 1.732)
                                                && !globalVariable.AutoRefresh
                                ) {

                                    // 100 px of drag at zoom 1 changes the angle by 1.0, and by
                                    // 0.5 at 2x, so panning slows as zoom grows. Dragging left
                                    // increases the value.
                                    peakView.orientation[0] = (float) ((touchStartX - x) * 0.01 / globalVariable.NowValue + peakView.orientation[0]);
                                }
                                else if (
                                        (( x == touchStartX && y != touchStartY) || Math.abs(y - touchStartY) / Math.abs(x - touchStartX) > 1.732)
                                                && !globalVariable.AutoRefresh2
                                ) {

                                    peakView.orientation[2] = (float) ((touchStartY - y) * 0.01 / globalVariable.NowValue + peakView.orientation[2]);
                                }

                                touchStartX = x;
                                touchStartY = y;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(onSingleTouchMove) {

                    // Tap to focus needs FOCUS_MODE_AUTO support; without it the event returns at
                    // once.
                    boolean supportAutoFocus = false;
                    Camera camera = cc.camera;
                    try {
                        if(camera != null) {
                            final List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
                            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                supportAutoFocus = true;
                            }
                        }
                    } catch (Exception e) { }

                    if (!supportAutoFocus) {
                        return true;
                    }

                    boolean focusStarted = false;
                    Camera focusCamera = cc.camera;
                    try {
                        if (focusCamera != null) {
                            // Any focus in progress is cancelled first. The focus area is
                            // CameraPreview.focusArea(1f) and the metering area focusArea(1.5f),
                            // both at weight 1000, the largest weight Camera.Area accepts.
                            focusCamera.cancelAutoFocus();
                            Rect focusRect = CameraPreview.focusArea(1f);
                            Rect meteringRect = CameraPreview.focusArea(1.5f);
                            final Camera.Parameters parameters = cc.camera.getParameters();
                            final List<String> supportedFocusModes = parameters.getSupportedFocusModes();

                            String focusMode = null;
                            if (supportedFocusModes != null) {
                                // Continuous-picture focus is preferred over auto when the camera
                                // supports it.
                                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                                } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                    focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                                }
                            }
                            if (focusMode != null) {
                                parameters.setFocusMode(focusMode);
                                // Areas are set only when the camera reports support for at least
                                // one.
                                if (parameters.getMaxNumFocusAreas() > 0) {
                                    List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                                    mylist.add(new Camera.Area(focusRect, 1000));
                                    parameters.setFocusAreas(mylist);
                                }
                                if (parameters.getMaxNumMeteringAreas() > 0) {
                                    List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                                    mylist.add(new Camera.Area(meteringRect, 1000));
                                    parameters.setMeteringAreas(mylist);
                                }

                                cc.camera.setParameters(parameters);
                                // The preview object is the autofocus callback; focusStarted is
                                // true only when every call up to here succeeded.
                                cc.camera.autoFocus(cc);
                                focusStarted = true;
                            }
                        }
                    } catch (Exception e) {

                    }

                    if (focusStarted) {
                        // The 50 dp target image is placed at the tap point minus 24 dp on each
                        // axis, which roughly centers it, and DelayedUiRunnable 0 runs one second
                        // later.
                        mFocusView.setX(touchStartX - (globalVariable.scale * 24));
                        mFocusView.setY(touchStartY - (globalVariable.scale * 24));
                        mFocusView.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new DelayedUiRunnable(this, 0), 1000);
                    }
                } else if (cc.zoomLevel == 0) {
                    zoomLabel.setVisibility(View.GONE);
                }
                // Every gesture ends with the count, tap flag and pinch flag reset for the next
                // ACTION_DOWN.
                touchCount = 0;
                onSingleTouchMove = true;
                pinchToZoom = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchCount--;
                break;
        }
        return true;
    }


    /**
     * loadStage is -2 without location permission, 0 when GPS or network is enabled, and -1
     * when neither is.
     */
    public final void connectLocationManager() {


        // The stage is -2 only when both fine and coarse location are denied on API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionHelper.checkFineLocation(MainActivity.this) != PackageManager.PERMISSION_GRANTED && PermissionHelper.checkCoarseLocation(MainActivity.this) != PackageManager.PERMISSION_GRANTED) {
            globalVariable.loadStage = -2;
        } else {

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gps || network) { globalVariable.loadStage = 0; } else {

                // When neither provider is enabled and GPS detection is on, a location API client
                // is built once and a settings check is sent; mApiClient being non-null keeps
                // later resumes from building another. The stage becomes -1 either way.
                if (globalVariable.GPS_Detect_CheckBox_Flag && mApiClient == null) {

                    LocationRequest locationRequest;

                    {
                        // Builds the client by hand with only the location API, no scopes,
                        // ActivityCallbacks for connection and NoOpCallback for failures. One
                        // client is created per API and keyed by its clientKey; the result is
                        // added to ApiClientRegistry and connected.
                        Set requiredScopes = new HashSet();
                        Set allScopes = new HashSet();
                        ArrayMapCompat optionalApis = new ArrayMapCompat();
                        ArrayMapCompat apis = new ArrayMapCompat();
                        ApiAvailability googleApiAvailability = ApiAvailability.instance;
                        SignInClientBuilder signInClientBuilder = SignInApi.clientBuilder;
                        ArrayList connectionCallbacks = new ArrayList();
                        ArrayList failureListeners = new ArrayList();
                        Looper mainLooper = getMainLooper();
                        String packageName = getPackageName();
                        String className = getClass().getName();

                        Api locationApi = LocationServicesApi.api;
                        CameraUpdateHelper.checkNotNull(locationApi, "Api must not be null");
                        apis.put(locationApi, null);
                        CameraUpdateHelper.checkNotNull(locationApi.clientBuilder, "Base client builder must not be null");
                        List list = Collections.emptyList();
                        allScopes.addAll(list);
                        requiredScopes.addAll(list);
                        connectionCallbacks.add(new ActivityCallbacks(MainActivity.this));
                        failureListeners.add(new NoOpCallback());
                        CameraUpdateHelper.checkState(!apis.isEmpty(), "must call addApi() to add at least one API");
                        SignInOptions signInOptions = SignInOptions.defaultOptions;
                        Api signInApi = SignInApi.api;
                        if(apis.containsKey(signInApi)) {
                            signInOptions = (SignInOptions) apis.getOrDefault(signInApi, null);
                        }
                        ClientSettings clientSettings = new ClientSettings(null, requiredScopes, optionalApis, packageName, className, signInOptions);
                        Map optionalApiSettings = clientSettings.optionalApiSettings;
                        ArrayMapCompat apiOptionalFlags = new ArrayMapCompat();
                        ArrayMapCompat clients = new ArrayMapCompat();
                        ArrayList clientCallbackList = new ArrayList();
                        for (Api api : (Iterable<Api>) apis.keySet()) {
                            Object apiOptions = apis.getOrDefault(api, null);
                            boolean isOptional = optionalApiSettings.get(api) != null;
                            apiOptionalFlags.put(api, isOptional);
                            ClientCallbacks clientCallbacks = new ClientCallbacks(api, isOptional);
                            clientCallbackList.add(clientCallbacks);
                            ClientBuilder clientBuilder = api.clientBuilder;
                            CameraUpdateHelper.requireNonNull(clientBuilder);
                            Client client = clientBuilder.buildClient(MainActivity.this, mainLooper, clientSettings, apiOptions, clientCallbacks, clientCallbacks);
                            clients.put(api.clientKey, client);
                        }
                        // The sign-in mode is chosen from the built clients before the client
                        // object is created.
                        int signInMode = ApiClientImpl.selectSignInMode(clients.values(), true);

                        ApiClientImpl googleApiClient = new ApiClientImpl(MainActivity.this, new ReentrantLock(), mainLooper, clientSettings, googleApiAvailability, signInClientBuilder, apiOptionalFlags, connectionCallbacks, failureListeners, clients, -1, signInMode, clientCallbackList);
                        Set set = ApiClientRegistry.clients;
                        synchronized (set) {
                            set.add(googleApiClient);
                        }

                        mApiClient = googleApiClient;
                        googleApiClient.connect();
                    }



                    // The request starts at balanced priority with a 1 hour interval and a 10
                    // minute fastest interval, then ends as high accuracy with a 10 s interval and
                    // a 5 s fastest interval.
                    locationRequest = new LocationRequest(
                            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
                            60 * 60 * 1000,
                            10 * 60 * 1000,
                            0,
                            Long.MAX_VALUE,
                            Long.MAX_VALUE,
                            Integer.MAX_VALUE,
                            0,true,
                            60 * 60 * 1000,
                            0, 0,
                            null,
                            false,
                            new WorkSource(),
                            null
                    );
                    CameraUpdateHelper.checkPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    // 10 minutes equals 1 hour / 6, so fastestInterval first becomes 1666; the
                    // assignment below then overrides it with 5000.
                    if (locationRequest.fastestInterval == locationRequest.interval / 6) {
                        locationRequest.fastestInterval = 1666;
                    }
                    if (locationRequest.maxUpdateAge == locationRequest.interval) {
                        locationRequest.maxUpdateAge = 10000;
                    }
                    locationRequest.interval = 10000;

                    locationRequest.fastestInterval = 5000;

                    ArrayList arrayList = new ArrayList();
                    arrayList.add(locationRequest);
                    ApiClientImpl apiClient = mApiClient;
                    // checks the location settings and reports the result to the activity
                    apiClient.enqueue(new PendingSettingsCall(apiClient, new LocationSettingsRequestData(arrayList, true, false))).setResultCallback(new ActivityHolder(this));

                }
                globalVariable.loadStage = -1;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The back key is ignored while the intro pager is set; this class never sets pagerView
        // back to null.
        if (pagerView == null) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Each sensor is throttled by wall-clock time to one sample per SensorMinTime ms. On
        // landscape-natural devices, (x, y) becomes (y, -x) so the math below sees portrait axes;
        // for example, (1, 2) becomes (2, -1). A magnetometer sample also sets showCompass.
        if (event.sensor == accelerometer) { long now = System.currentTimeMillis(); if ((now - lastAccelerometerTime) < globalVariable.SensorMinTime) { return; }; lastAccelerometerTime = now; System.arraycopy(event.values, 0, accelerometerReading, 0, event.values.length); if(deviceRotation == Configuration.ORIENTATION_LANDSCAPE){ float temp = accelerometerReading[0]; accelerometerReading[0] = accelerometerReading[1]; accelerometerReading[1] = -temp;} accelerometerReading_run = true; }
        else if (event.sensor == magnetometer) { long now = System.currentTimeMillis(); if ((now - lastMagnetometerTime) < globalVariable.SensorMinTime) { return; }; lastMagnetometerTime = now; System.arraycopy(event.values, 0, magnetometerReading, 0, event.values.length); if(deviceRotation == Configuration.ORIENTATION_LANDSCAPE){ float temp = magnetometerReading[0]; magnetometerReading[0] = magnetometerReading[1]; magnetometerReading[1] = -temp; } magnetometerReading_run = true; peakView.showCompass = true; }
        if (accelerometerReading_run && magnetometerReading_run) {
            SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelerometerReading, this.magnetometerReading);
            // getOrientation yields azimuth, pitch and roll in radians in that order.
            SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);

            if (peakView.settings.AutoRefresh == true)
            {
                // Heading is mapped into 0 to 360 degrees, so -90 becomes 270; it follows the
                // sensor only while peakView.settings.AutoRefresh is on. Pitch and roll follow
                // while either auto-refresh flag is on.
                peakView.orientation[0] = peakView.smoothHeading(0, (float)(Math.toDegrees(this.orientationAngles[0]) + 360.0) % 360.0f);
            }
            if (peakView.settings.AutoRefresh2 == true || peakView.settings.AutoRefresh == true)
            {
                // Pitch is left in its signed range and is not wrapped to 0 to 360.
                peakView.orientation[1] = peakView.smoothHeading(1, (float)(Math.toDegrees(this.orientationAngles[1])));

                peakView.orientation[2] = peakView.smoothHeading(2, (float)(Math.toDegrees(this.orientationAngles[2]) + 360.0) % 360.0f);

            }

            // The spinner's visibility tracks peakData.computing on every sensor update.
            if (peakView.peakData.computing) {
                loadingSpinner.setVisibility(View.VISIBLE);
            } else if (loadingSpinner.getVisibility() == View.VISIBLE) {
                loadingSpinner.setVisibility(View.INVISIBLE);
            }

            float zAxis_degrees = (float)(Math.toDegrees(this.orientationAngles[2]) + 360.0f) % 360.0f;
            // The tilt value is (-roll + pitch offset + 270) mod 360, with Java's % keeping the
            // sign. With no offset, roll 190 gives 80 and opens the map, and roll 230 gives 40,
            // which returns to the camera when viewMode is 12. The gap between the two bands keeps
            // the view from flipping back and forth.
            float zAxis_degrees2 = ((zAxis_degrees * -1) + (globalVariable.angleOffsetPitch + 270.0f)) % 360.0f;

            if (
                    ((zAxis_degrees2 >= 80.0f) || (zAxis_degrees2 <= -80.0f))
            ) {

                if(mapPlusCount <= 100) {

                    // The map opens only in camera mode while drawing is running, the map is
                    // enabled, the data is unlocked, a usable fix or manual position exists, and
                    // no compass calibration is running.
                    if ((viewMode == 2) && peakView.running
                            && globalVariable.mapDisplay
                            && !peakView.peakData.locked
                            && ((peakView.hasFix && globalVariable.loadStage > 0) || globalVariable.UserSetGPS == true)
                            && compassCalibration == false
                    ) {
                        // Switching sets viewMode 11, stops drawing and the preview, inflates the
                        // map layout and centers it on the manual position or the live location;
                        // DelayedUiRunnable 2 runs one second later.
                        viewMode = 11;

                        peakView.running = false;

                        try {
                            cc.camera.stopPreview();
                        } catch (Exception e) {
                        }

                        setContentView(R.layout.layout_googlemap);

                        mapView = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

                        if (globalVariable.UserSetGPS) {
                            alv.requestMap(mapView, globalVariable.LastLatitude, globalVariable.LastLongitude, peakView);
                        } else {
                            alv.requestMap(mapView, peakView.location.getLatitude(), peakView.location.getLongitude(), peakView);
                        }

                        new Handler().postDelayed(new DelayedUiRunnable(this, 2), 1000);
                    }

                } else {

                    {
                        // With the counter above 100, each tilt increments it and shows the toast
                        // only while it is below 105; for example, counts 101 to 104 each toast,
                        // and later tilts are silent.
                        if(mapPlusCount < 105)
                            Toast.makeText(this, R.string.ErrorMsg_Map_ExceedLimit, Toast.LENGTH_LONG).show();
                    }
                    mapPlusCount++;
                }
            }
            else if (zAxis_degrees2 <= 50.0f && zAxis_degrees2 >= -30.0f && viewMode == 12) {

                // Returning sets viewMode 1, removes the map fragment, clears alv.mapHelper and
                // restarts the preview on its stored surface holder. The overlay built in
                // setupCamera is reattached, and DelayedUiRunnable 3 runs one second later.
                viewMode = 1;
                {
                    if (mapView != null) {
                        try {
                            getFragmentManager().beginTransaction().remove(mapView).commit();

                        } catch (Exception e) {

                        }
                    }
                    alv.mapHelper = null;
                    peakView.running = true;

                    try {
                        cc.camera.setPreviewDisplay(cc.surfaceHolder);
                        cc.camera.startPreview();
                    } catch (Exception e) {
                    }
                    setContentView(rootLayout);
                    new Handler().postDelayed(new DelayedUiRunnable(this, 3), 1000);
                }
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
        // Only magnetometer accuracy changes drive the calibration dialog.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (i) {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    // High accuracy closes the dialog and sets compassDone, so it is not offered
                    // again while this activity lives.
                    if(compassCalibration == true || compassAD != null) {
                        compassCalibration = false;
                        compassDone = true;
                        compassAD.cancel();
                        compassAD = null;
                    }
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    if(compassCalibration == true) {
                        Toast.makeText(this, R.string.Compass_Calibration_Keepgoing, Toast.LENGTH_LONG).show();
                    }
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    // ask the user to calibrate the compass
                    if((compassAD == null && globalVariable.CompassCalibrationDetect_bool && compassCalibration == false && compassDone == false) && peakView.peakData.needsRefresh == false && peakView.peakData.locked == false) {
                        compassCalibration = true;
                        AlertDialog.Builder ab = new AlertDialog.Builder(this);
                        View layout = LayoutInflater.from(this)
                                .inflate(R.layout.dialog_compasscalibration, null);
                        ab.setView(layout);
                        ab.setCancelable(false);
                        ab.setTitle(R.string.Compass_Calibration_Title);
                        ab.setNegativeButton(getString(R.string.Cancel)
                                , new SettingsDialogButtonListener(2, this));
                        compassAD = ab.create();
                        compassAD.show();
                    }
                    break;
            }
        }
    }

}
