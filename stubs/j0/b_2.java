// Stand-in for androidx LocalBroadcastManager.ReceiverRecord under its R8 names (a = filter,
// b = receiver, c = "broadcasting" mark); broadcast.ReceiverFilter is the same record.
package j0;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class b_2 {

  public final IntentFilter a;
  public final BroadcastReceiver b;
  public boolean c;
  public boolean dead;

  public b_2(IntentFilter filter, BroadcastReceiver receiver) {
    a = filter;
    b = receiver;
  }
}
