/*
 * Answers configuration queries from the JavaScript side. The init message reports the application
 * id, its marketing version and the viewer version. call handles canOpenURL by asking
 * ExternalIntentHandler whether the given URL can be handled, and it echoes the callback id in the
 * reply so the script can match the answer. Other methods are logged and ignored.
 */
package com.zalbelio.l1formaticien.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;
import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.ExternalIntentHandler;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {
  private DeviceUtils _deviceUtils;

  private ExternalIntentHandler _externalIntentHandler;

  @Inject
  public ConfigurationApi (DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
    _deviceUtils = deviceUtils;
    _externalIntentHandler = externalIntentHandler;
  }

  @Override
  public String getName() {
    return "configurationService";
  }

  @Override
  protected JSONObject getInitJson() {
    JSONObject json = null;

    try {
      json = new JSONObject();
      JSONObject update = new JSONObject();
      json.put("path", getName());

      update.put("applicationID", _deviceUtils.getApplicationId());
      update.put("applicationVersion", _deviceUtils.getMarketingVersion());
      update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
      json.put("update", update);
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      // A failed build returns null rather than a partial message.
      json = null;
    }

    return json;
  }

  @Override
  protected void call(JsApiAction action) {
    try {
      String method = action.data.getString("method");
      if (method.equals("canOpenURL")) {
        // Both keys are required: a missing one throws and ends in the catch below, and an empty
        // one skips the reply without a log.
        String url = action.data.getString("url");
        String callbackId = action.data.getString("callbackId");

        if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
          JSONObject json = new JSONObject();
          JSONObject update = new JSONObject();

          boolean canUrlBeOpened = canUrlBeOpened(url);
          // The reply echoes callbackId and has no path key.
          update.put("callbackId", callbackId);
          update.put("urlCanBeOpened", canUrlBeOpened);
          json.put("update", update);

          sendUpdate(json);
        }
      } else {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
      }
    }
    catch (JSONException e) {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }

  private boolean canUrlBeOpened(String url) {
    // Any failure while parsing or checking the URL, whatever the exception type, yields false
    // instead of an error.
    boolean canBeOpened = false;
    try {
      Uri uri = Uri.parse(url);
      canBeOpened = _externalIntentHandler.canHandleUri(uri);
    } catch (Exception e) {}

    return canBeOpened;
  }
}
