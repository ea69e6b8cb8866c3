/*
 * Keeps overlay values in a HashMap: get returns null for unknown keys, and put replaces an
 * earlier value.
 */
package com.zalbelio.l1formaticien.content.overlays;

import java.util.HashMap;

public class OverlayDataStore implements IOverlayDataStore {
	private final HashMap<String, Object> _values = new HashMap<String, Object>();

	@Override
	public Object get(String key) {
		return _values.get(key);
	}

	@Override
	public void put(String key, Object value) {
		_values.put(key, value);
	}
}
