// Stand-in for Google Play services' internal Handler subclass (R8 name g1.f_2) that
// executor.MainThreadExecutor posts to.
package g1;

import android.os.Handler;
import android.os.Looper;

public final class f_2 extends Handler {
  public f_2(Looper looper) {
    super(looper);
  }
}
