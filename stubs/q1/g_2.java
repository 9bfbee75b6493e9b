// Stand-in for Google Play services' OnSuccessCompletionListener (R8 name q1.g_2): runs the
// success listener with the task's result on the given executor.
package q1;

import callbacks.ServiceCallback;

import java.util.concurrent.Executor;

public final class g_2 {

  public final Executor executor;
  public final ServiceCallback listener;

  public g_2(Executor executor, ServiceCallback listener) {
    this.executor = executor;
    this.listener = listener;
  }

  void onComplete(Object result) {
    executor.execute(() -> listener.onSuccess(result));
  }
}
