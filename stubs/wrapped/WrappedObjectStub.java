// Stand-in for Google Play services' IObjectWrapper.Stub and ObjectWrapper: carries
// one object in this process.
package wrapped;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class WrappedObjectStub extends Binder implements WrappedObject {
   public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";
   public final Object value;

   public WrappedObjectStub(Object value) {
      this.value = value;
      attachInterface(this, DESCRIPTOR);
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   public static WrappedObject fromBinder(IBinder b) {
      if (b == null) {
         return null;
      }
      IInterface local = b.queryLocalInterface(DESCRIPTOR);
      if (local instanceof WrappedObject) {
         return (WrappedObject) local;
      }
      // A remote binder is wrapped in a lambda here, where Play services builds a proxy class.
      return () -> b;
   }
}
