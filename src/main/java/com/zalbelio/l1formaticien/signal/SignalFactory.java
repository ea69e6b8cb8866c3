package com.zalbelio.l1formaticien.signal;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

  @Inject
  public SignalFactory() {
  }

  public <T> SignalImpl<T> createSignal() {
    return new SignalImpl<T>();
  }

  /**
   * The dispatching side of a Signal. Handlers may add or remove handlers while a dispatch runs;
   * the running dispatch keeps the handlers it started with.
   */
  public static class SignalImpl<T> implements Signal<T> {
    private final CopyOnWriteArrayList<Entry<T>> _entries = new CopyOnWriteArrayList<Entry<T>>();

    public SignalImpl() {
    }

    @Override
    public void add(final Handler<T> handler) {
      add(handler, false);
    }

    @Override
    public void addOnce(final Handler<T> handler) {
      add(handler, true);
    }

    private synchronized void add(final Handler<T> handler, final boolean once) {
      if (find(handler) == null) {
        _entries.add(new Entry<T>(handler, once));
      }
    }

    @Override
    public synchronized void remove(final Handler<T> handler) {
      _entries.remove(find(handler));
    }

    private Entry<T> find(final Handler<T> handler) {
      for (final Entry<T> entry : _entries) {
        if (entry.handler == handler) {
          return entry;
        }
      }
      return null;
    }

    public void dispatch(final T value) {
      for (final Entry<T> entry : _entries) {
        // A one-time handler runs only for the dispatch that removes it.
        if (!entry.once || _entries.remove(entry)) {
          entry.handler.onDispatch(value);
        }
      }
    }
  }

  private static final class Entry<T> {
    final Signal.Handler<T> handler;
    final boolean once;

    Entry(final Signal.Handler<T> handler, final boolean once) {
      this.handler = handler;
      this.once = once;
    }
  }
}
