/*
 * Keeps at most one change handler per folio in a concurrent map, so a folio is watched once and
 * later unwatched with the same handler object. On each change the handler rebuilds the folio's
 * JSON with getFolioJson, keeps only the keys that changed, and passes the result to the subclass
 * through sendFolioUpdate. init drops every registration.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.PropertyChange;
import com.zalbelio.l1formaticien.signal.Signal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service that describes folios to the page and sends each folio's property changes.
 */
public abstract class FolioApiService extends JsApiService {
	private final Map<Folio, Signal.Handler<List<PropertyChange<Folio>>>> _folioHandlers =
		new ConcurrentHashMap<Folio, Signal.Handler<List<PropertyChange<Folio>>>>();

	/**
	 * Removing entries while iterating the key set is allowed for a ConcurrentHashMap, whose
	 * iterators do not fail on concurrent change.
	 */
	protected void init() {
		for (Folio folio : _folioHandlers.keySet()) {
			removeFolioSignals(folio);
		}
	}

	protected abstract void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException;

	protected void addFolioSignals(final Folio folio) {
		// A second call for the same folio returns here, so its signal never gets two handlers
		// from this service.
		if (folio == null || _folioHandlers.containsKey(folio)) {
			return;
		}
		Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> changes) {
				try {
					// Only the properties the page knows of (getFolioJson) are sent
					JSONObject all = getFolioJson(folio);
					JSONObject json = new JSONObject();
					// Example: changes to title and isInstalled send {"title": ..., "isInstalled":
					// ...}; a change only to a property absent from that JSON sends nothing.
					for (PropertyChange<Folio> change : changes) {
						String name = change.getPropertyName();
						if (all.has(name)) {
							json.put(name, all.get(name));
						}
					}
					if (json.length() > 0) {
						sendFolioUpdate(json, folio);
					}
				}
				catch (JSONException e) {
					// The error is logged, not rethrown, so it does not escape into the signal's
					// dispatch.
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
			}
		};
		_folioHandlers.put(folio, handler);
		folio.getChangedSignal().add(handler);
	}

	protected void removeFolioSignals(Folio folio) {
		// A null folio or one never added leaves a null handler, and nothing is removed.
		Signal.Handler<List<PropertyChange<Folio>>> handler = folio == null ? null : _folioHandlers.remove(folio);
		if (handler != null) {
			folio.getChangedSignal().remove(handler);
		}
	}

	/**
	 * Null for a null folio.
	 */
	protected JSONObject getFolioJson(Folio folio) throws JSONException {
		if (folio == null) {
			return null;
		}
		// With org.json, putting a null value removes the key, so a folio with a null title or id
		// has no such key, and changes to it are not sent.
		JSONObject json = new JSONObject();
		json.put("id", folio.getId());
		json.put("title", folio.getTitle());
		json.put("productId", folio.getProductId());
		json.put("entitlementType", folio.getEntitlementType());
		json.put("isFree", folio.isFree());
		json.put("isInstalled", folio.isInstalled());
		json.put("isViewable", folio.isViewable());
		return json;
	}
}
