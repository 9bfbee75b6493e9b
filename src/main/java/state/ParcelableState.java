/*
 * Base class for saved state that keeps a parent Parcelable, with EMPTY_STATE marking that there
 * is no parent. Building from a parent maps EMPTY_STATE to null, writing puts that null into the
 * parcel, and reading maps null back to EMPTY_STATE, so the marker survives a round trip.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.ui.misc.StateCreator;

public abstract class ParcelableState implements Parcelable {

  public static final EmptyState EMPTY_STATE = new EmptyState();
  public static final Creator<ParcelableState> CREATOR = new StateCreator(2);

  public final Parcelable superState;

  public ParcelableState() {
    this.superState = null;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public ParcelableState(@Nullable Parcelable superState) {
    // A null parent is rejected; pass EMPTY_STATE when there is none.
    if (superState == null)
      throw new IllegalArgumentException("superState must not be null");
    this.superState = superState != EMPTY_STATE ? superState : null;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(superState, flags);
  }

  public ParcelableState(@Nullable Parcel in, @Nullable ClassLoader loader) {
    Parcelable superState = in.readParcelable(loader);
    this.superState = superState != null ? superState : EMPTY_STATE;
  }
}
