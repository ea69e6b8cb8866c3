/*
 * Shows the library's folios to JavaScript as `libraryService`. The first activation creates the
 * add and remove handlers and subscribes them to the `LibraryModel` folio map. It also attaches
 * per-folio signals through `FolioApiService`. Init JSON lists every folio under `folioMap`. Later
 * additions and removals are sent as `add` or `remove` changes on `folioMap`, and per-folio
 * changes as updates on `folioMap['id']`.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class LibraryApi extends FolioApiService {
	/**
	 * Created in `init`, so both handlers are null until `onActivate` runs.
	 */
	private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
	private Signal.Handler<List<Folio>> _folioAddedHandler = null;
	private LibraryModel _libraryModel = null;

	@Inject
	LibraryApi(LibraryModel libraryModel) {
		_libraryModel = libraryModel;
	}

	@Override
	public String getName() {
		return "libraryService";
	}

	@Override
	public JSONObject onActivate() {
		// Must run before the handlers are added to the signals, since it is what creates them.
		init();
		SignalingMap<String, Folio> folios = _libraryModel.getFolios();
		// When the model has no folio map yet, nothing is subscribed here, and `onActivate` does
		// not run again.
		if (folios != null) {
			folios.getAddSignal().add(_folioAddedHandler);
			folios.getRemoveSignal().add(_folioRemovedHandler);
			for (Folio folio : folios.values()) {
				addFolioSignals(folio);
			}
		}
		// The base `onActivate` returns `getInitJson`, so the init JSON is built after the
		// subscriptions are in place.
		return super.onActivate();
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("path", getName());
			JSONObject update = new JSONObject();
			JSONArray folioMap = new JSONArray();
			SignalingMap<String, Folio> libraryFolios = _libraryModel.getFolios();
			// Iterates the value returned by `clone` rather than the live signaling map. A null
			// map still yields an empty `folioMap` array.
			Map<String, Folio> folios = libraryFolios != null ? libraryFolios.clone() : null;
			if (folios != null) {
				for (Folio folio : folios.values()) {
					folioMap.put(getFolioJson(folio));
				}
			}
			update.put("folioMap", folioMap);
			json.put("update", update);
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			// A null result is skipped by `initializeServices`, so no init message goes out for
			// this service.
			json = null;
		}
		return json;
	}

	@Override
	protected void init() {
		super.init();
		_folioAddedHandler = new Signal.Handler<List<Folio>>() {
			@Override
			public void onDispatch(List<Folio> folios) {
				onFolioAdded(folios);
			}
		};
		_folioRemovedHandler = new Signal.Handler<List<Folio>>() {
			@Override
			public void onDispatch(List<Folio> folios) {
				onFolioRemoved(folios);
			}
		};
	}

	@Override
	protected void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException {
		JSONObject change = new JSONObject();
		change.put("update", json);
		// For example, a folio with id `f1` reaches script as `{update: ...}` at
		// `libraryService.folioMap['f1']`.
		sendUpdate(change, "folioMap['" + folio.getId() + "']");
	}

	private void sendFolioMapUpdate(JSONObject json) throws JSONException {
		sendUpdate(json, "folioMap");
	}

	private void onFolioAdded(List<Folio> folios) {
		try {
			JSONObject change = new JSONObject();
			JSONArray add = new JSONArray();
			for (Folio folio : folios) {
				// Signals are attached before the JSON is sent, so later changes to a new folio
				// are forwarded. Two added folios give one message: `{"add":[{...},{...}]}` at
				// `libraryService.folioMap`.
				addFolioSignals(folio);
				add.put(getFolioJson(folio));
			}
			change.put("add", add);
			sendFolioMapUpdate(change);
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	private void onFolioRemoved(List<Folio> folios) {
		try {
			JSONObject change = new JSONObject();
			JSONArray remove = new JSONArray();
			for (Folio folio : folios) {
				// Only ids are sent; e.g. removing `f1` gives `{"remove":["f1"]}` after its
				// signals are detached.
				removeFolioSignals(folio);
				remove.put(folio.getId());
			}
			change.put("remove", remove);
			sendFolioMapUpdate(change);
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}
}
