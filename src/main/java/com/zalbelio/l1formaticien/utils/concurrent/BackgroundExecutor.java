package com.zalbelio.l1formaticien.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's shared pool for work off the UI thread: operations, persistence, loading.
 */
@Singleton
public class BackgroundExecutor implements Executor {
  private static final int THREADS = 4;
  private final AtomicInteger _threadCount = new AtomicInteger();
  private final ExecutorService _pool = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
    @Override
    public Thread newThread(final Runnable runnable) {
      final Thread thread = new Thread(runnable, "background-" + _threadCount.incrementAndGet());
      // Pool threads must not keep the process alive.
      thread.setDaemon(true);
      return thread;
    }
  });

  @Inject
  public BackgroundExecutor() {
  }

  @Override
  public void execute(final Runnable command) {
    _pool.execute(command);
  }
}
