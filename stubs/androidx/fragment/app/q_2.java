// Stand-in for Google Play services' RuntimeRemoteException (R8 moved it to this name): a binder
// failure of the map delegates, rethrown unchecked.
package androidx.fragment.app;

import android.os.RemoteException;

public class q_2 extends RuntimeException {
   public q_2(RemoteException e) {
      super(e);
   }
}
