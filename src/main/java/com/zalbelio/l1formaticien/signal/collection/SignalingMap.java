package com.zalbelio.l1formaticien.signal.collection;

import com.zalbelio.l1formaticien.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A read view of a map that signals the values added to it and removed from it.
 */
public interface SignalingMap<K, V> {
  V get(K key);

  /** A snapshot of the values. */
  Collection<V> values();

  Signal<List<V>> getAddSignal();

  Signal<List<V>> getRemoveSignal();

  /** A plain copy of the current entries. */
  Map<K, V> clone();
}
