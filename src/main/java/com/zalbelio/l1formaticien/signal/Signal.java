package com.zalbelio.l1formaticien.signal;

/**
 * A notification source. Handlers are called synchronously, on the dispatching thread.
 */
public interface Signal<T> {

  interface Handler<T> {
    void onDispatch(T value);
  }

  /** Adds a handler; adding one that is already registered does nothing. */
  void add(Handler<T> handler);

  /** Adds a handler that is removed before its first call. */
  void addOnce(Handler<T> handler);

  void remove(Handler<T> handler);
}
