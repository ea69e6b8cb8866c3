/*
 * Checks the signals of SignalingHashMap: the add signal receives the values put, the remove
 * signal receives the values replaced or removed, and an addOnce handler hears only one dispatch.
 * Each signal delivers a list of values, which the tests collect.
 */
package com.zalbelio.l1formaticien.signal.collection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SignalingHashMapTest {
  private final SignalingHashMap<String, String> _map = new SignalingHashMap<String, String>();
  private final List<List<String>> _added = new ArrayList<List<String>>();
  private final List<List<String>> _removed = new ArrayList<List<String>>();

  {
    _map.getAddSignal().add(_added::add);
    _map.getRemoveSignal().add(_removed::add);
  }

  @Test
  public void putAllSignalsNewValuesAndReplacements() {
    _map.put("a", "A");
    Map<String, String> update = new HashMap<String, String>();
    update.put("a", "A2");
    _map.putAll(update);
    _map.put("a", "A2");

    // Putting A adds [A]; putAll replacing a with A2 removes [A] and adds [A2]. The final put of
    // the same A2 sends nothing.
    assertEquals(Arrays.asList(List.of("A"), List.of("A2")), _added);
    assertEquals(List.of(List.of("A")), _removed);
    assertEquals("A2", _map.get("a"));
  }

  @Test
  public void removeAllSignalsOnlyValuesPresent() {
    _map.put("a", "A");
    _map.put("b", "B");
    // Only A was present to remove, so "missing" appears in no signal, and the separate remove of
    // an absent key sends nothing at all.
    _map.removeAll(Arrays.asList("a", "missing"));
    _map.remove("missing");

    assertEquals(List.of(List.of("A")), _removed);
    assertEquals(List.of("B"), new ArrayList<String>(_map.values()));
  }

  @Test
  public void addOnceHandlerHearsOneDispatch() {
    List<List<String>> once = new ArrayList<List<String>>();
    _map.getAddSignal().addOnce(once::add);
    _map.put("a", "A");
    _map.put("b", "B");

    assertEquals(List.of(List.of("A")), once);
    assertEquals(2, _added.size());
  }
}
