package com.daldalio.tw;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import api.Api;

import com.google.android.gms.location.LocationRequest;

import callbacks.ServiceCallback;

import i1.a_2;
import i1.d_2;

import j0.b_2;
import j0.c_2;

import app.ui.misc.BroadcastRecord;

import app.ui.ServiceBinder;
import app.ui.ServiceHolder;
import app.ui.ServiceLocationListener;

import executor.MainThreadExecutor;

import java.util.ArrayList;

import location.LocationServicesApi;
import java.util.Set;

import q1.f_2;
import q1.j_2;

import v0.h_2;

import w0.p_2;

/**
 * Tracks location through LocationManager when sensorMode is 0 and useGps is set, and through the
 * fused client otherwise. Each fix is sent as a local broadcast.
 */
public class ForegroundService extends Service {

  public static final int NO_FLAGS = 0;
  public final ServiceBinder binder = new ServiceBinder(this);
  public NotificationManager notificationManager;
  public GlobalVariable appState;
  public LocationRequest locationRequest;
  public d_2 fusedClient;
  public LocationManager locationManager;
  public ServiceLocationListener locationListener;
  public ServiceHolder fusedCallback;
  public Handler handler;

  /**
   * location may be null when no last known fix exists, and it is broadcast anyway.
   */
  public final void broadcastLocation(@Nullable Location location) {
    Intent intent = new Intent("com.daldalio.tw.broadcast");
    intent.putExtra("com.daldalio.tw.location", location);
    c_2 broadcastManager = c_2.a(getApplicationContext());
    // Local broadcast delivery: match the intent against the registered filters and queue it.
    synchronized (broadcastManager.b) {
      String action = intent.getAction();
      String type = intent.resolveTypeIfNeeded(broadcastManager.a.getContentResolver());
      Uri data = intent.getData();
      String scheme = intent.getScheme();
      Set<String> categories = intent.getCategories();
      boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
      if (debug) {
        Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
      }
      ArrayList entries = (ArrayList) broadcastManager.c.get(intent.getAction());
      if (entries != null) {
        if (debug) {
          Log.v("LocalBroadcastManager", "Action list: " + entries);
        }
        ArrayList receivers = null;
        for (int index = 0; index < entries.size(); index++) {
          b_2 entry = (b_2) entries.get(index);
          if (debug) {
            Log.v("LocalBroadcastManager", "Matching against filter " + entry.a);
          }
          // Entries flagged during this pass are skipped, so each entry is queued at most once per
          // broadcast.
          if (entry.c) {
            if (debug) {
              Log.v("LocalBroadcastManager", "  Filter's target already added");
            }
          } else {
            int match = entry.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
            if (match >= 0) {
              if (debug) {
                Log.v("LocalBroadcastManager",
                  "  Filter matched!  match=0x" + Integer.toHexString(match));
              }
              if (receivers == null) {
                receivers = new ArrayList<>();
              }
              receivers.add(entry);
              entry.c = true;
            } else if (debug) {
              Log.v("LocalBroadcastManager",
                "  Filter did not match: " + (match != -4
                  ? match != -3 ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data"
                  : "action" : "category"));
            }
          }
        }
        if (receivers != null) {
          // These flags are cleared so later broadcasts can match these entries again.
          for (int index = 0; index < receivers.size(); index++) {
            ((b_2) receivers.get(index)).c = false;
          }
          broadcastManager.d.add(new BroadcastRecord(intent, 6, receivers));
          // At most one message 1 is kept pending. Records queued before it is handled are
          // delivered together.
          if (!broadcastManager.e.hasMessages(1)) {
            broadcastManager.e.sendEmptyMessage(1);
          }
        }
      }
    }
  }

  public final void requestLocation() {
    // Starting itself keeps the service running after clients unbind.
    startService(new Intent(getApplicationContext(), ForegroundService.class));

    // This must test the same condition as onCreate, because only that branch's fields were
    // initialized.
    if (appState.sensorMode == 0 && appState.useGps) {
      boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      // Minimum time and distance of 0 ask for every fix the provider produces. The network
      // provider goes first, so a GPS last fix is broadcast after the network one.
      if (netEnabled) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
          0, 0, locationListener);
        if (locationManager != null && appState.GPS_LastKnown_CheckBox_Flag) {
          broadcastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
      }

      if (gpsEnabled) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
          0, 0, locationListener);
        if (locationManager != null && appState.GPS_LastKnown_CheckBox_Flag) {
          broadcastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
      }
    } else try {
      // Callbacks go to the calling thread's looper, so the caller needs one. Without location
      // permission the request is dropped silently.
      fusedClient.e(locationRequest, fusedCallback, Looper.myLooper());
    } catch (SecurityException unlikely) {
    }
  }

  @Override
  public final void onCreate() {
    appState = ((GlobalVariable) this.getApplicationContext());

    // Only the branch taken here sets its fields, and the others stay null. Changing sensorMode or
    // useGps while the service lives breaks requestLocation and onStartCommand.
    if (appState.sensorMode == 0 && appState.useGps) {
      locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
      locationListener = new ServiceLocationListener(ForegroundService.this);
    } else {
      // Reads the location API holder; the value itself is unused.
      Api locationApi = LocationServicesApi.api;
      fusedClient = new d_2(this);
      fusedCallback = new ServiceHolder(ForegroundService.this);
      k1.b_2 requestBuilder;
      // Modes 1 to 4 step down from high accuracy to no power. Any other value, including 0
      // without GPS, behaves like mode 1.
      switch (appState.sensorMode) {
        case 1:
          requestBuilder = new k1.b_2(LocationRequest.PRIORITY_HIGH_ACCURACY);
          requestBuilder.g = false;
          requestBuilder.c(500);
          requestBuilder.b(1000);
          break;
        case 2:
          requestBuilder = new k1.b_2(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
          requestBuilder.g = false;
          requestBuilder.c(1000);
          requestBuilder.b(5000);
          break;
        case 3:
          requestBuilder = new k1.b_2(LocationRequest.PRIORITY_LOW_POWER);
          requestBuilder.g = false;
          requestBuilder.c(1000);
          requestBuilder.b(10000);
          break;
        case 4:
          requestBuilder = new k1.b_2(LocationRequest.PRIORITY_NO_POWER);
          requestBuilder.g = false;
          requestBuilder.c(1000);
          requestBuilder.b(60000);
          break;
        default:
          requestBuilder = new k1.b_2(LocationRequest.PRIORITY_HIGH_ACCURACY);
          requestBuilder.g = false;
          requestBuilder.c(500);
          requestBuilder.b(1000);
      }
      locationRequest = requestBuilder.a();
      try {
        // Issue the API call and deliver its result to this service on the main thread.
        h_2 apiClient = fusedClient;
        p_2 callBuilder = new p_2();
        callBuilder.d = a_2.c;
        callBuilder.c = 2414;
        j_2 resultTask = apiClient.c(0, new p_2(callBuilder, (u0.c_2[]) callBuilder.a, callBuilder.b, callBuilder.c));
        ServiceCallback successCallback = new ServiceCallback(19, this);
        MainThreadExecutor mainExecutor = f_2.a;
        q1.g_2 completionListener = new q1.g_2(mainExecutor, successCallback);
        resultTask.b.a(completionListener);
        resultTask.g();
      } catch (SecurityException unlikely) {
      }
    }

    HandlerThread handlerThread = new HandlerThread("ForegroundService");
    // The thread must be started first, because getLooper on an unstarted thread returns null.
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26, so older versions skip this.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getString(R.string.app_name);
      NotificationChannel channel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // START_NOT_STICKY means the system never restarts this service with a null intent, which this
    // unchecked read relies on.
    boolean startedFromNotification = intent.getBooleanExtra("com.daldalio.tw.started_from_notification",
      false);
    if (startedFromNotification) {
      try {
        if (appState.sensorMode == 0 && appState.useGps) {
          locationManager.removeUpdates(locationListener);
        } else {
          fusedClient.d(fusedCallback);
        }
        stopSelf();
      } catch (SecurityException unlikely) {
      }
      // This runs even when removing updates threw, so the service stops either way.
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // While a client is bound, the service leaves the foreground and drops its notification.
    stopForeground(true);
    return binder;
  }

  @Override
  public final void onRebind(Intent intent) {
    stopForeground(true);
    super.onRebind(intent);
  }

  @Override
  public final boolean onUnbind(Intent mIntent) {
    // Returning true makes the next bind call onRebind, which again leaves the foreground.
    return true;
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

  }

  @Override
  public final void onDestroy() {
    // Drops pending work on the handler thread so nothing runs after destruction, then ends the
    // thread.
    handler.removeCallbacksAndMessages(null);
    handler.getLooper().quitSafely();
  }
}
