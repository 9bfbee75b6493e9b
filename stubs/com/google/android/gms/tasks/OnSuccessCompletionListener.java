// Stand-in for Google Play services' OnSuccessCompletionListener: runs the
// success listener with the task's result on the given executor.
package com.google.android.gms.tasks;

import callbacks.ServiceCallback;

import java.util.concurrent.Executor;

public final class OnSuccessCompletionListener {

  public final Executor executor;
  public final ServiceCallback listener;

  public OnSuccessCompletionListener(Executor executor, ServiceCallback listener) {
    this.executor = executor;
    this.listener = listener;
  }

  void onComplete(Object result) {
    executor.execute(() -> listener.onSuccess(result));
  }
}
