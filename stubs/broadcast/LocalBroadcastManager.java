// Stand-in for androidx LocalBroadcastManager, whose members the app reaches directly: one instance
// per app with its app context, the receivers map (also the lock), the actions map, the pending
// broadcasts and a main-looper handler that delivers them.
package broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ui.misc.BroadcastRecord;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastManager {

  private static LocalBroadcastManager instance;

  public final Context appContext;
  public final HashMap receivers = new HashMap();
  public final HashMap actions = new HashMap();
  public final ArrayList pendingBroadcasts = new ArrayList();
  public final Handler handler;

  private LocalBroadcastManager(Context context) {
    appContext = context;
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 1) {
          deliver();
        } else {
          super.handleMessage(msg);
        }
      }
    };
  }

  public static LocalBroadcastManager getInstance(Context context) {
    synchronized (LocalBroadcastManager.class) {
      // Replaces the instance whenever the application context changes, unlike androidx, which
      // keeps its first instance for the life of the process.
      if (instance == null || instance.appContext != context.getApplicationContext()) {
        instance = new LocalBroadcastManager(context.getApplicationContext());
      }
      return instance;
    }
  }

  /** Hands every queued record to its receivers that were not removed meanwhile. */
  void deliver() {
    while (true) {
      BroadcastRecord[] records;
      synchronized (receivers) {
        if (pendingBroadcasts.isEmpty()) {
          return;
        }
        records = (BroadcastRecord[]) pendingBroadcasts.toArray(new BroadcastRecord[0]);
        pendingBroadcasts.clear();
      }
      for (BroadcastRecord record : records) {
        for (int i = 0; i < record.receivers.size(); i++) {
          ReceiverFilter entry = (ReceiverFilter) record.receivers.get(i);
          if (!entry.dead) {
            entry.receiver.onReceive(appContext, record.intent);
          }
        }
      }
    }
  }
}
