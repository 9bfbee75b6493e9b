package executor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Executor that hands every command to a handler built on one looper. The no-argument form uses
 * the main looper.
 */
public final class MainThreadExecutor implements Executor {

  // Which constructor built this executor: 0 for a given looper, 1 for the main looper.
  public final int variant;
  public final Handler handler;

  public MainThreadExecutor(@NonNull Looper looper) {
    this.variant = 0;
    this.handler = new Handler(looper);
  }

  public MainThreadExecutor() {
    this.variant = 1;
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void execute(@NonNull Runnable command) {
    handler.post(command);
  }
}
