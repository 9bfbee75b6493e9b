// Stand-in for androidx LocalBroadcastManager.ReceiverRecord under the names MainActivity uses;
// it is a j0.b_2, so the service's matching and the handler's delivery see the same record.
package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import j0.b_2;

public final class ReceiverFilter extends b_2 {

  public final IntentFilter filter;
  public final BroadcastReceiver receiver;

  public ReceiverFilter(BroadcastReceiver receiver, IntentFilter filter) {
    super(filter, receiver);
    this.filter = filter;
    this.receiver = receiver;
  }
}
