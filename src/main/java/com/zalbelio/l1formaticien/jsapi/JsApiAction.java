package com.zalbelio.l1formaticien.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action sent by the page: {"destination": service name, "action": "add" or "call", "data": {...}}.
 */
public class JsApiAction {
	public final String action;
	public final JSONObject data;
	private final String _destination;

	public JsApiAction(JSONObject json) throws JSONException {
		action = json.getString("action");
		data = json.optJSONObject("data") != null ? json.getJSONObject("data") : new JSONObject();
		_destination = json.getString("destination");
	}

	public String getDestination() {
		return _destination;
	}
}
