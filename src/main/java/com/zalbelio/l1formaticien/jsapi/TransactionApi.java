package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposed to JavaScript as "transactionService"; it has no state to send beyond its path.
 */
@Singleton
public class TransactionApi extends JsApiService {
	@Inject
	public TransactionApi() {
	}

	@Override
	public String getName() {
		return "transactionService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("path", getName());
		}
		catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			json = null;
		}
		return json;
	}
}
