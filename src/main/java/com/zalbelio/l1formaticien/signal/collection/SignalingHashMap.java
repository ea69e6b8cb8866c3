/*
 * Guards a HashMap with the instance lock. Single put and remove go through putAll and removeAll.
 * Those collect the affected values inside the lock, then pass them to dispatch, which fires the
 * remove signal before the add signal. Readers get copies, so they never iterate the live map.
 */
package com.zalbelio.l1formaticien.signal.collection;

import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A thread-safe HashMap that dispatches the values it gains and loses. Replacing a value with
 * another object reports the old one removed and the new one added; the signals are dispatched
 * after the change, outside the map's lock.
 */
public class SignalingHashMap<K, V> implements SignalingMap<K, V> {
  private final HashMap<K, V> _map = new HashMap<K, V>();
  private final SignalFactory.SignalImpl<List<V>> _addSignal = new SignalFactory.SignalImpl<List<V>>();
  private final SignalFactory.SignalImpl<List<V>> _removeSignal = new SignalFactory.SignalImpl<List<V>>();

  @Override
  public synchronized V get(final K key) {
    return _map.get(key);
  }

  @Override
  public synchronized Collection<V> values() {
    // A copy, so callers can iterate without the lock and later changes don't affect it.
    return new ArrayList<V>(_map.values());
  }

  @Override
  public Signal<List<V>> getAddSignal() {
    return _addSignal;
  }

  @Override
  public Signal<List<V>> getRemoveSignal() {
    return _removeSignal;
  }

  @Override
  public synchronized Map<K, V> clone() {
    return new HashMap<K, V>(_map);
  }

  public void put(final K key, final V value) {
    // Wrapping in singletonMap sends a single put through the same batch path and signals.
    putAll(Collections.singletonMap(key, value));
  }

  public void putAll(final Map<? extends K, ? extends V> map) {
    final List<V> added = new ArrayList<V>();
    final List<V> removed = new ArrayList<V>();
    synchronized (this) {
      for (final Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
        final V old = _map.put(entry.getKey(), entry.getValue());
        // Compares by identity. Say key k holds a: put(k, a) reports nothing, while put(k, b) with
        // b equal to but not the same object as a reports a removed and b added.
        if (old != entry.getValue()) {
          added.add(entry.getValue());
          // A null old value means the key was new, so only the added list grows.
          if (old != null) {
            removed.add(old);
          }
        }
      }
    }
    // Runs after the lock is released and the map is already updated, so handlers may read or
    // change the map.
    dispatch(removed, added);
  }

  public void remove(final K key) {
    removeAll(Collections.singletonList(key));
  }

  public void removeAll(final Collection<K> keys) {
    final List<V> removed = new ArrayList<V>();
    synchronized (this) {
      for (final K key : keys) {
        // Absent keys are skipped, so they add nothing to the removed list.
        if (_map.containsKey(key)) {
          removed.add(_map.remove(key));
        }
      }
    }
    // The added list is empty, so only the remove signal can fire.
    dispatch(removed, Collections.<V>emptyList());
  }

  private void dispatch(final List<V> removed, final List<V> added) {
    // Empty lists are not dispatched, so a call that changes nothing sends no signal.
    if (!removed.isEmpty()) {
      _removeSignal.dispatch(removed);
    }
    if (!added.isEmpty()) {
      _addSignal.dispatch(added);
    }
  }
}
