// Stand-in for Google Maps' RuntimeRemoteException: a binder failure of the map delegates,
// rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class RuntimeRemoteException extends RuntimeException {
   public RuntimeRemoteException(RemoteException e) {
      super(e);
   }
}
