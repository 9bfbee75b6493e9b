// Stand-in for Google Play services' ResultCallback. The app's implementation (ActivityHolder)
// has no body, so the result method does nothing unless overridden.
package v0;

public interface ApiCallback {
  default void onResult(Object result) {
  }
}
