/*
 * Tracks the device location as an Android service and republishes each fix to in-process
 * receivers as a local broadcast with action com.daldalio.tw.broadcast. onCreate reads the shared
 * GlobalVariable and takes one of two paths: with sensorMode 0 and useGps set it prepares the
 * platform LocationManager and a listener; otherwise it prepares a fused provider client, a
 * request tuned by sensorMode and a one-off last-location call. requestLocation and onStartCommand
 * test the same condition, so it must not change after onCreate, because only the chosen path's
 * fields are set. Binding a client takes the service out of the foreground.
 */
package com.daldalio.tw;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnSuccessCompletionListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import callbacks.ServiceCallback;

import app.ui.misc.BroadcastRecord;

import broadcast.LocalBroadcastManager;
import broadcast.ReceiverFilter;

import app.ui.ServiceBinder;
import app.ui.ServiceHolder;
import app.ui.ServiceLocationListener;

import java.util.ArrayList;
import java.util.Set;

public class ForegroundService extends Service {

  public static final int NO_FLAGS = 0;
  public final ServiceBinder binder = new ServiceBinder(this);
  public NotificationManager notificationManager;
  public GlobalVariable appState;
  public LocationRequest locationRequest;
  public FusedLocationProviderClient fusedClient;
  public LocationManager locationManager;
  public ServiceLocationListener locationListener;
  public ServiceHolder fusedCallback;
  public Handler handler;

  /**
   * Performs LocalBroadcastManager's send step inline: it finds the filters registered for the
   * intent's action, collects every one whose IntentFilter.match is non-negative, queues one
   * record for them and wakes the manager's handler. The location may be null, since
   * getLastKnownLocation returns null when no fix is known, and it is then sent as a null extra.
   */
  public final void broadcastLocation(@Nullable Location location) {
    Intent intent = new Intent("com.daldalio.tw.broadcast");
    intent.putExtra("com.daldalio.tw.location", location);
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    // Local broadcast delivery: match the intent against the registered filters and queue it.
    synchronized (broadcastManager.receivers) {
      String action = intent.getAction();
      String type = intent.resolveTypeIfNeeded(broadcastManager.appContext.getContentResolver());
      Uri data = intent.getData();
      String scheme = intent.getScheme();
      Set<String> categories = intent.getCategories();
      // Matching steps are logged only when the intent carries FLAG_DEBUG_LOG_RESOLUTION; the flag
      // does not change which filters match.
      boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
      if (debug) {
        Log.v("LocalBroadcastManager", "Resolving type " + type + " scheme " + scheme + " of intent " + intent);
      }
      // Filters are kept per action, so an action with no registration yields null and nothing is
      // queued.
      ArrayList entries = (ArrayList) broadcastManager.actions.get(intent.getAction());
      if (entries != null) {
        if (debug) {
          Log.v("LocalBroadcastManager", "Action list: " + entries);
        }
        ArrayList receivers = null;
        for (int index = 0; index < entries.size(); index++) {
          ReceiverFilter entry = (ReceiverFilter) entries.get(index);
          if (debug) {
            Log.v("LocalBroadcastManager", "Matching against filter " + entry.filter);
          }
          // broadcasting is set on an entry as soon as it is added, so a filter that appears twice
          // in the list is collected only once per broadcast.
          if (entry.broadcasting) {
            if (debug) {
              Log.v("LocalBroadcastManager", "  Filter's target already added");
            }
          } else {
            int match = entry.filter.match(action, type, scheme, data, categories, "LocalBroadcastManager");
            // IntentFilter.match returns a positive match class on success and a negative
            // NO_MATCH_ constant on failure, which the log below names.
            if (match >= 0) {
              if (debug) {
                Log.v("LocalBroadcastManager",
                  "  Filter matched!  match=0x" + Integer.toHexString(match));
              }
              if (receivers == null) {
                receivers = new ArrayList<>();
              }
              receivers.add(entry);
              entry.broadcasting = true;
            } else if (debug) {
              Log.v("LocalBroadcastManager",
                "  Filter did not match: " + (match != IntentFilter.NO_MATCH_CATEGORY
                  ? match != IntentFilter.NO_MATCH_ACTION ? match != IntentFilter.NO_MATCH_DATA ? match != IntentFilter.NO_MATCH_TYPE ? "unknown reason" : "type" : "data"
                  : "action" : "category"));
            }
          }
        }
        // The flags are cleared before queuing so that the same filters can match the next
        // broadcast.
        if (receivers != null) {
          for (int index = 0; index < receivers.size(); index++) {
            ((ReceiverFilter) receivers.get(index)).broadcasting = false;
          }
          broadcastManager.pendingBroadcasts.add(new BroadcastRecord(intent, 6, receivers));
          // The message is posted only if none is already waiting, so broadcasts sent in quick
          // succession share one message.
          if (!broadcastManager.handler.hasMessages(1)) {
            broadcastManager.handler.sendEmptyMessage(1);
          }
        }
      }
    }
  }

  /**
   * Starts this service explicitly and registers for updates on whichever path onCreate chose.
   */
  public final void requestLocation() {
    // This intent has no started_from_notification extra, so onStartCommand leaves the service
    // running.
    startService(new Intent(getApplicationContext(), ForegroundService.class));

    if (appState.sensorMode == 0 && appState.useGps) {
      boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      // Network is registered before GPS. Both use a minimum time of 0 and a minimum distance of
      // 0, so every fix each provider reports reaches the one listener.
      if (netEnabled) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
          0, 0, locationListener);
        // With GPS_LastKnown_CheckBox_Flag set, the provider's cached fix is broadcast at once,
        // before any fresh update arrives.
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
      // Updates go to fusedCallback on the looper of the calling thread, as returned by
      // Looper.myLooper().
      fusedClient.requestLocationUpdates(locationRequest, fusedCallback, Looper.myLooper());
    } catch (SecurityException unlikely) {
    }
  }

  @Override
  public final void onCreate() {
    // This cast succeeds only when GlobalVariable is the app's application class; otherwise it
    // throws ClassCastException.
    appState = ((GlobalVariable) this.getApplicationContext());

    if (appState.sensorMode == 0 && appState.useGps) {
      locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
      locationListener = new ServiceLocationListener(ForegroundService.this);
    } else {
      fusedClient = new FusedLocationProviderClient(this);
      fusedCallback = new ServiceHolder(ForegroundService.this);
      LocationRequest.Builder requestBuilder;
      // Maps sensorMode to a priority and intervals. For example, 3 gives low power with a 10000
      // ms interval and updates no closer together than 1000 ms. The default case equals case 1,
      // so 0 (reached here when useGps is false) and any unknown value get high accuracy at 1000
      // ms with a 500 ms floor.
      switch (appState.sensorMode) {
        case 1:
          requestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY);
          // With waitForAccurateLocation false, the first fix is delivered without waiting for a
          // precise one.
          requestBuilder.waitForAccurateLocation = false;
          requestBuilder.setMinUpdateIntervalMillis(500);
          requestBuilder.setIntervalMillis(1000);
          break;
        case 2:
          requestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
          requestBuilder.waitForAccurateLocation = false;
          requestBuilder.setMinUpdateIntervalMillis(1000);
          requestBuilder.setIntervalMillis(5000);
          break;
        case 3:
          requestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_LOW_POWER);
          requestBuilder.waitForAccurateLocation = false;
          requestBuilder.setMinUpdateIntervalMillis(1000);
          requestBuilder.setIntervalMillis(10000);
          break;
        case 4:
          requestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_NO_POWER);
          requestBuilder.waitForAccurateLocation = false;
          requestBuilder.setMinUpdateIntervalMillis(1000);
          requestBuilder.setIntervalMillis(60000);
          break;
        default:
          requestBuilder = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY);
          requestBuilder.waitForAccurateLocation = false;
          requestBuilder.setMinUpdateIntervalMillis(500);
          requestBuilder.setIntervalMillis(1000);
      }
      locationRequest = requestBuilder.build();
      try {
        // Issue the API call and deliver its result to this service on the main thread.
        TaskApiCall callBuilder = new TaskApiCall();
        callBuilder.remoteCall = FusedLocationProviderClient.GET_LAST_LOCATION;
        callBuilder.methodKey = 2414;
        Task resultTask = fusedClient.doCall(0, new TaskApiCall(callBuilder, callBuilder.features, callBuilder.autoResolveMissingFeatures, callBuilder.methodKey));
        ServiceCallback successCallback = new ServiceCallback(19, this);
        OnSuccessCompletionListener completionListener = new OnSuccessCompletionListener(TaskExecutors.MAIN_THREAD, successCallback);
        resultTask.listeners.add(completionListener);
        resultTask.notifyListeners();
      } catch (SecurityException unlikely) {
      }
    }

    // A separate background looper backs handler; onDestroy clears its queue and quits it.
    HandlerThread handlerThread = new HandlerThread("ForegroundService");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist only from Android 8.0 (API 26), where a notification must be
    // posted on one; channel_01 is the id created here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getString(R.string.app_name);
      NotificationChannel channel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    // The extra defaults to false, so plain starts such as the one in requestLocation go straight
    // to the return.
    boolean startedFromNotification = intent.getBooleanExtra("com.daldalio.tw.started_from_notification",
      false);
    if (startedFromNotification) {
      try {
        // Removal tests the same condition as onCreate so that it targets the listener or callback
        // that was actually registered.
        if (appState.sensorMode == 0 && appState.useGps) {
          locationManager.removeUpdates(locationListener);
        } else {
          fusedClient.removeLocationUpdates(fusedCallback);
        }
        stopSelf();
      } catch (SecurityException unlikely) {
      }
      stopSelf();
    }
    // With START_NOT_STICKY, the system does not recreate the service after its process is killed
    // unless a new start is delivered.
    return START_NOT_STICKY;
  }

  @Override
  public final IBinder onBind(Intent intent) {
    // While a client is bound, the service leaves the foreground; the argument true also removes
    // its notification.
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
    // Returning true makes the system call onRebind instead of onBind when a client binds again,
    // and onRebind leaves the foreground as well.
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
