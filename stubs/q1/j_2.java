// Stand-in for Google Play services' Task (R8 name q1.j_2): b = the listener queue (b.a adds
// one), g() hands the result to every queued listener once the task is complete.
package q1;

import java.util.ArrayDeque;

public final class j_2 {

  public final Listeners b = new Listeners();
  private boolean complete;
  private Object result;

  public void setResult(Object value) {
    synchronized (b) {
      result = value;
      complete = true;
    }
    g();
  }

  public void g() {
    while (true) {
      g_2 listener;
      synchronized (b) {
        if (!complete || b.queue.isEmpty()) {
          return;
        }
        listener = b.queue.poll();
      }
      listener.onComplete(result);
    }
  }

  public static final class Listeners {
    final ArrayDeque<g_2> queue = new ArrayDeque<>();

    public void a(g_2 listener) {
      synchronized (this) {
        queue.add(listener);
      }
    }
  }
}
