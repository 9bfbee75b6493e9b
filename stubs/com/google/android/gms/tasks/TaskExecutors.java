// Stand-in for Google Play services' TaskExecutors.
package com.google.android.gms.tasks;

import executor.MainThreadExecutor;

public final class TaskExecutors {
  public static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();
}
