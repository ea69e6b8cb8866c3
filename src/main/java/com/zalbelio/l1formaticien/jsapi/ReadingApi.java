/*
 * Shows the folio currently open in the folio view to JavaScript as `readingService.currentFolio`.
 * The first activation creates the change handler, attaches per-folio signals to the current folio
 * and subscribes to the view model's current-folio signal. When the current folio changes, the
 * signals move to the new folio and its full JSON is sent. Per-folio changes from
 * `FolioApiService` arrive through `sendFolioUpdate` as updates on `currentFolio`.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.signal.ChangeSignalMessage;
import com.zalbelio.l1formaticien.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService {
	private FolioViewModel _folioViewModel;
	private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

	@Inject
	public ReadingApi(FolioViewModel folioViewModel) {
		_folioViewModel = folioViewModel;
	}

	@Override
	public String getName() {
		return "readingService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json;
		try {
			Folio folio = getCurrentFolio();
			// Produces `{path:"readingService", update:{currentFolio:...}}`; on a `JSONException`
			// this returns null, which `initializeServices` skips.
			json = getFolioUpdateJson(folio);
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			json = null;
		}
		return json;
	}

	@Override
	public JSONObject onActivate() {
		// Runs first so that `_currentFolioChanged` exists before it is added to the signal.
		init();
		Folio folio = getCurrentFolio();
		addFolioSignals(folio);
		_folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
		return super.onActivate();
	}

	@Override
	protected void sendFolioUpdate(JSONObject json, Folio folio) throws JSONException {
		JSONObject change = new JSONObject();
		change.put("update", json);
		// Always the `currentFolio` path, whatever folio is passed, so script sees it as
		// `readingService.currentFolio`.
		sendUpdate(change, "currentFolio");
	}

	@Override
	protected void init() {
		super.init();

		_currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
			@Override
			public void onDispatch(ChangeSignalMessage<Folio> change) {
				onCurrentFolioChanged(change.getOldValue(), change.getNewValue());
			}
		};
	}

	private Folio getCurrentFolio() {
		return _folioViewModel.getCurrentFolio();
	}

	private void onCurrentFolioChanged(Folio oldValue, Folio newValue) {
		// Signals are detached from the old folio first. When the new value is null, nothing
		// further happens and no update is sent.
		removeFolioSignals(oldValue);
		if (newValue != null) {
			addFolioSignals(newValue);
			try {
				// Sent with no path, so `sendUpdate` uses `readingService`; `sendJsonUpdate` then
				// overwrites the JSON's own path key with that same value.
				sendUpdate(getFolioUpdateJson(newValue));
			}
			catch (JSONException e) {
				DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			}
		}
	}

	private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("path", getName());
		JSONObject update = new JSONObject();
		update.put("currentFolio", getFolioJson(folio));
		json.put("update", update);
		return json;
	}
}
