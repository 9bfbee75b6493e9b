// Stand-in for Google Play services' binder proxy base class: writes the interface
// token and makes transactions on the remote binder.
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
   private final IBinder remote;
   private final String descriptor;

   public RemoteProxy(IBinder remote, String descriptor, int code) {
      this.remote = remote;
      this.descriptor = descriptor;
   }

   @Override
   public IBinder asBinder() {
      return remote;
   }

   public final Parcel obtainRequest() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(descriptor);
      return data;
   }

   /** Sends data (then recycled) and returns the reply past its status header. */
   public final Parcel transactForReply(Parcel data, int code) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         remote.transact(code, data, reply, 0);
         reply.readException();
         return reply;
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }
   }

   public final void transactNoReply(Parcel data, int code) throws RemoteException {
      Parcel reply = Parcel.obtain();
      try {
         remote.transact(code, data, reply, 0);
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }
   }
}
