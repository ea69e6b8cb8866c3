package com.zalbelio.l1formaticien.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs work on the UI (main) thread.
 */
@Singleton
public class ThreadUtils {
  private final Handler _mainHandler = new Handler(Looper.getMainLooper());

  @Inject
  public ThreadUtils() {
  }

  public boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /** Runs the runnable at once when called on the main thread, else posts it to the main thread. */
  public void runOnUiThread(final Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    }
    else {
      _mainHandler.post(runnable);
    }
  }

  /**
   * Posts the runnable to the main thread after delayMs. With replacePending, a not yet run earlier
   * post of the same runnable is dropped first, so the delay restarts.
   */
  public void postOnUiThread(final Runnable runnable, final long delayMs, final boolean replacePending) {
    if (replacePending) {
      _mainHandler.removeCallbacks(runnable);
    }
    _mainHandler.postDelayed(runnable, delayMs);
  }
}
