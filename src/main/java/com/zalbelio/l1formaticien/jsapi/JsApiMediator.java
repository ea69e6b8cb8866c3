/*
 * Routes JSON messages between a WebView page and named `JsApiService` objects. Script calls `out`
 * with one message or an array of them, and `processJson` handles three event types.
 * `BridgeInitialized` records the bridge location. The subclass's ready event stores the version
 * and id, then activates every registered service. The subclass's actions event routes each action
 * to the service named by its destination. Outgoing data is sent by `sendToBridge`, which reads
 * `_apiVersion` and `_bridgeLocation`, so both events must arrive before anything is sent.
 */
package com.zalbelio.l1formaticien.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.utils.Version;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator {
	/**
	 * A length in characters of the serialized message array; it is public and mutable, so any
	 * code can change the threshold.
	 */
	public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;
	/**
	 * Keyed by each service's `getName()`; a second service with the same name replaces the first.
	 * `LinkedHashMap` keeps insertion order, so `initializeServices` activates services in the
	 * order the subclass put them.
	 */
	protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

	/**
	 * Set by the inject call in the constructor; used only to post `loadUrl` to the UI thread.
	 */
	@Inject ThreadUtils _threadUtils;

	private WebView _webView = null;
	private String _bridgeLocation = null;
	private Version _apiVersion = null;
	private String _apiId = null;
	/**
	 * Null until the first send, then fixed for the life of this mediator.
	 */
	private Boolean _canSendPartialInput = null;

	public JsApiMediator(WebView webView) {
		_webView = webView;
		// Injection happens here, so `_threadUtils` and any subclass `@Inject` fields are already
		// set when a subclass constructor continues after `super(webView)`.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Exposed to page script by the annotation. JSON values other than an object or an array are
	 * ignored. A `JSONException` in any message, such as a missing event or type, is logged with
	 * the raw data and skips the rest of an array; earlier messages stay processed.
	 */
	@JavascriptInterface
	public void out(String data) {
		try {
			// parse the data so we can determine what to do with it
			JSONTokener tokener = new JSONTokener(data);
			Object value = tokener.nextValue();

			if (value instanceof JSONArray) {
				JSONArray messages = (JSONArray)value;
				int count = messages.length();
				for (int i = 0; i < count; i++) {
					JSONObject json = messages.getJSONObject(i);
					processJson(json);
				}
			}
			else if (value instanceof JSONObject) {
				JSONObject json = (JSONObject)value;
				processJson(json);
			}
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", data);
		}
	}

	/**
	 * Writes path into the caller's own object, then sends it as a one-element array through the
	 * `_update` method; e.g. a folio change arrives with path `libraryService.folioMap['f1']`.
	 */
	public void sendJsonUpdate(JSONObject json, String path) {
		try {
			json.put("path", path);
			JSONArray messages = new JSONArray();
			messages.put(json);
			sendToBridge(messages, "_update");
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	/**
	 * Subclasses override this to name the event that carries the API version and id.
	 */
	protected String getJsApiReadyEventType() {
		return "";
	}

	/**
	 * Subclasses override this to name the event that carries the action list.
	 */
	protected String getJsApiActionsEventType() {
		return "";
	}

	/**
	 * `activate` also adds this mediator to each service's mediator set, so later `sendUpdate`
	 * calls reach this WebView. A null init JSON is skipped, and all results go out together in
	 * one `_initialize` call.
	 */
	private void initializeServices() {
		JSONArray initMessages = new JSONArray();
		for (JsApiService service : _services.values()) {
			JSONObject json = service.activate(this);
			if (json != null) {
				initMessages.put(json);
			}
		}
		sendToBridge(initMessages, "_initialize");
	}

	private void processJson(JSONObject message) throws JSONException {
		JSONObject event = message.getJSONObject("event");
		String eventType = event.getString("type");
		if (eventType.equals("BridgeInitialized")) {
			// Stored as the script expression that `sendToBridge` puts before `.input(...)`.
			_bridgeLocation = event.getString("bridgeLocation");
		}
		else if (eventType.equals(getJsApiReadyEventType())) {
			_apiVersion = Version.fromString(event.getString("version"));
			_apiId = event.getString("id");
			DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s",
				getJsApiReadyEventType(),
				_apiVersion,
				_apiId);
			// Runs after `_apiVersion` is set, because `sendToBridge` checks the version.
			initializeServices();
		}
		else if (eventType.equals(getJsApiActionsEventType())) {
			JSONArray actions = event.getJSONArray("actions");
			int count = actions.length();
			for (int i = 0; i < count; i++) {
				JsApiAction action = new JsApiAction(actions.getJSONObject(i));
				// An action whose destination names no registered service is dropped without a
				// log.
				if (_services.containsKey(action.getDestination())) {
					_services.get(action.getDestination()).processAction(action);
				}
			}
		}
	}

	// Partial JSON messages are only supported by API versions above 1.0.
	private boolean canSendPartialInput() {
		if (_canSendPartialInput == null) {
			// For example, version 1.0 gives false, and any version that compares above 1.0 gives
			// true.
			_canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
		}
		return _canSendPartialInput;
	}

	private void sendToBridge(JSONArray messages, final String method) {
		// Serialized on the calling thread, so the Runnable captures a fixed string and not the
		// array.
		final String messageString = messages.toString();
		if (canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE) {
			// chunked sending is not implemented; the message is always sent whole
		}

		// WebView methods such as `loadUrl` must be called on the UI thread, so the call is posted
		// there.
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The WebView percent-decodes a javascript: URL, so each % of the script is escaped.
				_webView.loadUrl(String.format(Locale.US,
					"javascript:%s.input(%s,'%s')",
					_bridgeLocation, messageString, method).replace("%", "%25"));
			}
		});
	}

	/**
	 * Null until the ready event has been processed.
	 */
	public String getId() {
		return _apiId;
	}
}
