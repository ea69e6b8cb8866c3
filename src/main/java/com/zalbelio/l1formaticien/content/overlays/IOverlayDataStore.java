package com.zalbelio.l1formaticien.content.overlays;

/** Overlay state that outlives an overlay view (e.g. a multi-state overlay's current state). */
public interface IOverlayDataStore {
	Object get(String key);

	void put(String key, Object value);
}
