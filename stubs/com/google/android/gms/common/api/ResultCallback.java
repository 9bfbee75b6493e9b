// Stand-in for Google Play services' ResultCallback. The app's implementation (ActivityHolder)
// has no body, so the result method does nothing unless overridden.
package com.google.android.gms.common.api;

public interface ResultCallback {
  /**
   * onResult does nothing here unless overridden; in Play services it is abstract.
   */
  default void onResult(Object result) {
  }
}
