// Stand-in for Google Play services' parcel helper: writes a parcelable behind a
// presence flag, or a wrapped object as a binder.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import wrapped.WrappedObject;

public final class ParcelUtils {
   public static void writeParcelable(Parcel parcel, Parcelable value) {
      if (value == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         value.writeToParcel(parcel, 0);
      }
   }

   public static void writeBinder(Parcel parcel, WrappedObject value) {
      parcel.writeStrongBinder(value == null ? null : value.asBinder());
   }
}
