/*
 * Exposes the analytics tracker setting to JavaScript under the name "settingsService".
 * getInitJson sends the current state in the shape {path, update:{analytics:{update:{isEnabled,
 * isSupported}}}}. call accepts one method, "displaySettingsDialog", which opens SettingsActivity
 * over the current activity. onActivate subscribes to the tracker's enabled signal so later
 * changes are pushed through sendUpdate with the "analytics" key.
 */
package com.zalbelio.l1formaticien.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.analytics.TrackerService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.library.settings.SettingsActivity;
import com.zalbelio.l1formaticien.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************
 * Enables communication between JavaScript and native code regarding the settings.
 * This API provides the tracker settings from native to the BookShelf.
 * 
 */
public class SettingsApi extends JsApiService
{
	private TrackerService _trackerService;
	/**
	 * Stays null until onActivate creates it and adds it to the tracker signal.
	 */
	private Signal.Handler<Boolean> _changeHandler = null;

	@Inject
	public SettingsApi(TrackerService trackerService) {
		_trackerService = trackerService;
	}

	/**************************************
	 * Identifier.
	 *
	 * @return the identifier of the Settings APIs
	 */
	@Override
	public String getName() {
		// The same string is written as the "path" value in both the init JSON and every change
		// update.
		return "settingsService";
	}

	/**************************************
	 * Gets the JSON data needed when the API is initialized.
	 * @return JSON data 
	 */
	@Override
	protected JSONObject getInitJson() {

		// On any JSONException the partly built object is discarded, so callers receive null
		// rather than incomplete data.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			JSONObject update = new JSONObject();

			jsonObject.put("path", getName());

			// Analytics tracker state
			JSONObject analyticsUpdate = new JSONObject();
			analyticsUpdate.put("isEnabled", _trackerService.getTrackerEnabled());
			// isSupported is hard-coded to true; only isEnabled reflects the tracker's actual
			// state.
			analyticsUpdate.put("isSupported", true);
			
			JSONObject analyticsKey = new JSONObject();
			analyticsKey.put("update", analyticsUpdate);

			update.put("analytics", analyticsKey);

			jsonObject.put("update", update);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			jsonObject = null;
		}

		return jsonObject;
	}

	/*******************************
	 * Execute the method called from JS with the parameters.
	 * @param action object used to communicate with javacript
	 */
	@Override
	protected void call(JsApiAction action) {
			try {			
				String method;
				// getString throws JSONException when "method" is absent; that case lands in the
				// catch below and is only logged as a warning.
				method = action.data.getString("method");
				
				if (method.equals("displaySettingsDialog")) {
					Activity activity = MainApplication.getCurrentActivity();
					
					Intent settingsIntent = new Intent(activity,SettingsActivity.class);
					// REORDER_TO_FRONT brings an existing SettingsActivity instance forward
					// instead of stacking a second copy, and 0 is the request code used.
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivityForResult(settingsIntent,0);					
				}
				else 	DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");

			} catch (JSONException e) {
				DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
			}
		return;
	}


	@Override
	public JSONObject onActivate(){
		// Each call creates a new handler and adds it to the signal, replacing the field's
		// previous reference.
		_changeHandler = new Signal.Handler<Boolean>() {
			@Override
			public void onDispatch(Boolean trackerEnabled) {
				JSONObject obj = new JSONObject();
				JSONObject update = new JSONObject();
				try {
					obj.put("path", getName());
					// The change message is flatter than the init JSON: {path,
					// update:{isEnabled}}, with "analytics" passed to sendUpdate as a separate
					// argument and no isSupported flag.
					update.put("isEnabled", trackerEnabled);
					obj.put("update", update);
					sendUpdate(obj, "analytics");
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
				}
			}
		};
		_trackerService.getTrackerEnabledSignal().add(_changeHandler);
		
		// After subscribing, the result of the base class activation is returned unchanged.
		return super.onActivate();
	}

}
