/*
 * Rebuilds ParcelableState from a parcel by reading one nested Parcelable and returning the shared
 * EMPTY_STATE instance. A non-null nested value throws IllegalStateException instead of building a
 * new object.
 */
package app.ui.misc;

import android.os.Parcel;
import android.os.Parcelable;

import state.ParcelableState;

/**
* ParcelableState.CREATOR (code 2): only the empty state is ever written by itself, so a parcel
* must carry a null parent and reads back as EMPTY_STATE.
*/
public final class StateCreator implements Parcelable.ClassLoaderCreator<ParcelableState> {
   public final int code;

   public StateCreator(int code) {
      this.code = code;
   }

   @Override
   public ParcelableState createFromParcel(Parcel in, ClassLoader loader) {
      if (in.readParcelable(loader) != null)
         throw new IllegalStateException("superState must be null");
      return ParcelableState.EMPTY_STATE;
   }

   @Override
   public ParcelableState createFromParcel(Parcel in) {
      // The loader-less form passes a null ClassLoader, which readParcelable treats as the default
      // class loader.
      return createFromParcel(in, null);
   }

   @Override
   public ParcelableState[] newArray(int size) {
      return new ParcelableState[size];
   }
}
