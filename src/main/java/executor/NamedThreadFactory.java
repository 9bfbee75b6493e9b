/*
 * Creates threads through the platform default factory, wraps each task in AppRunnable, and names
 * the threads GAC_Executor[0], GAC_Executor[1] and so on.
 */
package executor;

import app.ui.AppRunnable;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
  public final String namePrefix;
  public final AtomicInteger threadCount;
  public final ThreadFactory defaultFactory;

  public NamedThreadFactory() {
    this.threadCount      = new AtomicInteger();
    this.defaultFactory   = Executors.defaultThreadFactory();
    this.namePrefix       = "GAC_Executor";
  }

  @Override
  public Thread newThread(@NonNull Runnable r) {
    // getAndIncrement gives each new thread a distinct number, even when threads are created from
    // several threads at once.
    int count = threadCount.getAndIncrement();
    Thread thread = defaultFactory.newThread(new AppRunnable(r));
    thread.setName(namePrefix + '[' + count + ']');
    return thread;
  }
}
