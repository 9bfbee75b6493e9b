// Stand-in for the maps UiSettings wrapper (a one-object holder; code 18): holds
// the UI-settings delegate.
package common;

public final class Holder {
   public final Object value;

   public Holder(int code, Object value) {
      this.value = value;
   }
}
