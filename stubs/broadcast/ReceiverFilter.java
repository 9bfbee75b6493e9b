// Stand-in for androidx LocalBroadcastManager.ReceiverRecord: the filter, the receiver, the
// "broadcasting" mark the sender sets while matching, and the dead mark set on removal.
package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public final class ReceiverFilter {

  public final IntentFilter filter;
  public final BroadcastReceiver receiver;
  public boolean broadcasting;
  public boolean dead;

  public ReceiverFilter(BroadcastReceiver receiver, IntentFilter filter) {
    this.filter = filter;
    this.receiver = receiver;
  }
}
