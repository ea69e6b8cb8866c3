/*
 * Bridges analytics calls from the JavaScript side to TrackerService. getInitJson announces the
 * service under its path. call reads the method, event and variables objects from the action's
 * data and passes the variables on as string arguments to a purchase-tracking call or a
 * custom-event call. getCustomEventType maps custom event names to TrackEventType constants, and
 * names it does not know are dropped without a log. JSON errors are logged rather than thrown, so
 * a bad message never escapes call.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.analytics.PurchaseType;
import com.zalbelio.l1formaticien.analytics.TrackEventType;
import com.zalbelio.l1formaticien.analytics.TrackerService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {
    /**
     * Set once by the injected constructor and used by every tracking call below.
     */
    TrackerService _trackerService;

    @Inject AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        // Used both as the service name and as the path value of the init message.
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On a JSONException the caller gets null instead of a half-built object.
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString and getJSONObject throw when a key is missing, so every method needs the
            // event and variables objects, even a method that is later rejected; such a message
            // ends in the catch below rather than at the unsupported-method warning.
            String method = action.data.getString("method");
            JSONObject eventObject = action.data.getJSONObject("event");
            JSONObject variables = eventObject.getJSONObject("variables");

            // Each optString lookup yields an empty string for an absent key, so missing variables
            // reach the tracker as "" rather than null. Purchase start passes "" as the price.
            if (method.equals("trackPurchaseStart")) {
                _trackerService.trackFolioPurchaseExtra (
                    TrackEventType.FOLIO_PURCHASE_START,
                    PurchaseType.fromString(variables.optString("entitlementCategory")),
                    variables.optString("productId"), "",
                    variables.optString("folioManifestId"), "", null, null,
                    variables.optString("screenId"),
                    variables.optString("stackId"),
                    variables.optString("stackTitle"),
                    variables.optString("customVariable1"),
                    variables.optString("customVariable2"),
                    variables.optString("customVariable3"),
                    variables.optString("customVariable4"),
                    variables.optString("customVariable5"),
                    variables.optString("customVariable6"),
                    variables.optString("customVariable7"),
                    variables.optString("customVariable8"),
                    variables.optString("customVariable9"),
                    variables.optString("customVariable10")
                );
            }
            else if (method.equals("trackPurchaseComplete")) {
                // Same argument layout as the start event, except that purchasePrice is filled in
                // from the variables.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
                    PurchaseType.fromString(variables.optString("entitlementCategory")),
                    variables.optString("productId"), "",
                    variables.optString("folioManifestId"),
                    variables.optString("purchasePrice"), null, null,
                    variables.optString("screenId"),
                    variables.optString("stackId"),
                    variables.optString("stackTitle"),
                    variables.optString("customVariable1"),
                    variables.optString("customVariable2"),
                    variables.optString("customVariable3"),
                    variables.optString("customVariable4"),
                    variables.optString("customVariable5"),
                    variables.optString("customVariable6"),
                    variables.optString("customVariable7"),
                    variables.optString("customVariable8"),
                    variables.optString("customVariable9"),
                    variables.optString("customVariable10")
                );
            }
            else if (method.equals("trackCustomEvent")) {
                // The event name is read from the event object itself, not from variables;
                // optString gives "" when it is absent, and "" maps to no type.
                TrackEventType type = getCustomEventType (eventObject.optString("analyticsEvent"));
                // An unrecognised event name is ignored silently.
                if (type != null) {
                    _trackerService.trackCustom (type,
                        variables.optString("productId"),
                        variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                    );
                }
            }
            else {
                // Any other method name is logged and then ignored.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            // Reached when method, event or variables is missing or has the wrong JSON type.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    // mapping
    private TrackEventType getCustomEventType (String event) {
        // Matches the name exactly and case-sensitively against customEvent1 to customEvent10. For
        // example, "customEvent3" gives CUSTOM_EVENT3, while "CustomEvent3", "customEvent11" or
        // null leave the type null.
        TrackEventType type = null;
        if (event != null) {
            if (event.equals("customEvent1")) {
                type = TrackEventType.CUSTOM_EVENT1;
            }
            else if (event.equals("customEvent2")) {
                type = TrackEventType.CUSTOM_EVENT2;
            }
            else if (event.equals("customEvent3")) {
                type = TrackEventType.CUSTOM_EVENT3;
            }
            else if (event.equals("customEvent4")) {
                type = TrackEventType.CUSTOM_EVENT4;
            }
            else if (event.equals("customEvent5")) {
                type = TrackEventType.CUSTOM_EVENT5;
            }
            else if (event.equals("customEvent6")) {
                type = TrackEventType.CUSTOM_EVENT6;
            }
            else if (event.equals("customEvent7")) {
                type = TrackEventType.CUSTOM_EVENT7;
            }
            else if (event.equals("customEvent8")) {
                type = TrackEventType.CUSTOM_EVENT8;
            }
            else if (event.equals("customEvent9")) {
                type = TrackEventType.CUSTOM_EVENT9;
            }
            else if (event.equals("customEvent10")) {
                type = TrackEventType.CUSTOM_EVENT10;
            }
        }
        return type;
    }
}
