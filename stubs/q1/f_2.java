// Stand-in for Google Play services' TaskExecutors (R8 name q1.f_2): a = MAIN_THREAD.
package q1;

import executor.MainThreadExecutor;

public final class f_2 {
  public static final MainThreadExecutor a = new MainThreadExecutor();
}
