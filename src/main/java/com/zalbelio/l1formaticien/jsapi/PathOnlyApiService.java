/*
 * Gives a service a fixed name, which is also the only content of its init JSON, as {"path":
 * name}.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service with no state to send to the page beyond its path.
 */
public abstract class PathOnlyApiService extends JsApiService {
	private final String _name;

	protected PathOnlyApiService(String name) {
		_name = name;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("path", getName());
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			// The caller then gets null rather than an object without a path.
			json = null;
		}
		return json;
	}
}
