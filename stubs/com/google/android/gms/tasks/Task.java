// Stand-in for Google Play services' Task: listeners = the listener queue (listeners.add adds
// one), notifyListeners() hands the result to every queued listener once the task is complete.
package com.google.android.gms.tasks;

import java.util.ArrayDeque;

public final class Task {

  public final Listeners listeners = new Listeners();
  private boolean complete;
  private Object result;

  public void setResult(Object value) {
    synchronized (listeners) {
      // Calling again replaces the result; a Play services task completes only once and throws on
      // a second completion.
      result = value;
      complete = true;
    }
    notifyListeners();
  }

  public void notifyListeners() {
    while (true) {
      OnSuccessCompletionListener listener;
      synchronized (listeners) {
        if (!complete || listeners.queue.isEmpty()) {
          return;
        }
        listener = listeners.queue.poll();
      }
      listener.onComplete(result);
    }
  }

  public static final class Listeners {
    final ArrayDeque<OnSuccessCompletionListener> queue = new ArrayDeque<>();

    public void add(OnSuccessCompletionListener listener) {
      synchronized (this) {
        queue.add(listener);
      }
    }
  }
}
