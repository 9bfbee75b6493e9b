// Stand-in for androidx LocalBroadcastManager under its R8 field names (a = app context,
// b = receivers map and lock, c = actions map, d = pending broadcasts, e = main-looper handler).
// broadcast.LocalBroadcastManager is the same object under its readable names; a() returns it.
package j0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ui.misc.BroadcastRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class c_2 {

  public final Context a;
  public final HashMap b = new HashMap();
  public final HashMap c = new HashMap();
  public final ArrayList d = new ArrayList();
  public final Handler e;

  protected c_2(Context context) {
    a = context;
    e = new Handler(Looper.getMainLooper()) {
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

  public static c_2 a(Context context) {
    return broadcast.LocalBroadcastManager.getInstance(context);
  }

  /** Hands every queued record to its receivers that were not removed meanwhile. */
  final void deliver() {
    while (true) {
      BroadcastRecord[] records;
      synchronized (b) {
        if (d.isEmpty()) {
          return;
        }
        records = (BroadcastRecord[]) d.toArray(new BroadcastRecord[0]);
        d.clear();
      }
      for (BroadcastRecord record : records) {
        for (int i = 0; i < record.receivers.size(); i++) {
          b_2 entry = (b_2) record.receivers.get(i);
          if (!entry.dead) {
            entry.b.onReceive(a, record.intent);
          }
        }
      }
    }
  }
}
