/*
 * Base for a named service that several mediators can share. `activate` records the mediator and
 * returns init JSON, running the `onActivate` hook only on the first call. `processAction` sends
 * `add` and `call` actions to overridable no-op methods. `sendUpdate` broadcasts a change to every
 * recorded mediator.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.google.common.base.Strings;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public abstract class JsApiService {
	protected boolean _active = false;
	/**
	 * A set, so a mediator activating twice is stored once; copy-on-write lets `sendUpdate`
	 * iterate while another mediator is being added.
	 */
	protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();

	public JSONObject onActivate() {
		return getInitJson();
	}

	public JSONObject activate(JsApiMediator mediator) {
		_mediators.add(mediator);
		// Only the first activation runs `onActivate`, where subclasses subscribe to signals;
		// later mediators just receive the current init JSON.
		if (_active == false) {
			_active = true;
			return onActivate();
		}
		else {
			return getInitJson();
		}
	}

	public abstract String getName();
	protected abstract JSONObject getInitJson();

	public void processAction(JsApiAction action) {
		if (action.action.equals("add")) {
			add(action);
		}
		else if (action.action.equals("call")) {
			call(action);
		}
		else {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
		}
	}

	protected void add(JsApiAction action) {
	}

	protected void call(JsApiAction action) {
	}

	protected void sendUpdate(JSONObject json) {
		sendUpdate(json, null);
	}

	protected void sendUpdate(JSONObject json, String path) {
		// Updates sent before the first activation are dropped.
		if (_active) {
			String name = getName();
			// For example, name `readingService` with path `currentFolio` gives
			// `readingService.currentFolio`; a null or empty path gives just `readingService`.
			String fullPath = !Strings.isNullOrEmpty(path) ? name + "." + path : name;
			for (JsApiMediator mediator : _mediators) {
				mediator.sendJsonUpdate(json, fullPath);
			}
		}
	}
}
