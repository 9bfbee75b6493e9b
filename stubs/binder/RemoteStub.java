// Stand-in for Google Play services' binder stub base class: checks the interface
// token, then hands the call to dispatchTransaction.
package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
   public RemoteStub(int code, String descriptor) {
      attachInterface(this, descriptor);
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code > LAST_CALL_TRANSACTION) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         data.enforceInterface(getInterfaceDescriptor());
      }
      return dispatchTransaction(code, data, reply);
   }

   /** Returns false for a code it does not handle. */
   public boolean dispatchTransaction(int code, Parcel data, Parcel reply) throws RemoteException {
      return false;
   }
}
