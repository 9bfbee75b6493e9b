// Stand-in for androidx LocalBroadcastManager under the names MainActivity uses; it is the one
// instance per app that j0.c_2.a() also returns (receivers = c_2.b, actions = c_2.c).
package broadcast;

import android.content.Context;

import java.util.HashMap;

import j0.c_2;

public final class LocalBroadcastManager extends c_2 {

  private static LocalBroadcastManager instance;

  public final HashMap receivers = b;
  public final HashMap actions = c;

  private LocalBroadcastManager(Context context) {
    super(context);
  }

  public static LocalBroadcastManager getInstance(Context context) {
    synchronized (LocalBroadcastManager.class) {
      if (instance == null || instance.a != context.getApplicationContext()) {
        instance = new LocalBroadcastManager(context.getApplicationContext());
      }
      return instance;
    }
  }
}
