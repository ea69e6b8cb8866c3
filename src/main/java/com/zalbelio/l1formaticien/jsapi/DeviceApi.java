/*
 * Reports device and network facts to the JavaScript side. The init message gathers the device id,
 * OS release, device name, whether a purchasing service exists and the current network state.
 * onActivate then subscribes to the network-change signal of NetworkUtils and, on every dispatch,
 * pushes an update with the new online flag and network type.
 */
package com.zalbelio.l1formaticien.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.purchasing.PurchasingServiceFactory;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.NetworkType;
import com.zalbelio.l1formaticien.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {
  private Signal.Handler<NetworkInfo> _networkChangeHandler = null;
  DeviceUtils _deviceUtils;
  NetworkUtils _networkUtils;
  PurchasingServiceFactory _purchasingServiceFactory;

  @Inject
  DeviceApi (DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
    _deviceUtils = deviceUtils;
    _networkUtils = networkUtils;
    _purchasingServiceFactory = purchasingServiceFactory;
  }

  @Override
  public String getName() {
    return "deviceService";
  }

  @Override
  protected JSONObject getInitJson() {
    JSONObject json = null;

    try {
      json = new JSONObject();
      JSONObject update = new JSONObject();
      json.put("path", getName());
      update.put("deviceId", _deviceUtils.getDeviceId());
      // Build.VERSION.RELEASE is the user-visible release string, so a release of 8.1.0 is
      // reported as "Android 8.1.0".
      update.put("os", "Android " + Build.VERSION.RELEASE);
      update.put("deviceName", _deviceUtils.getDeviceName());
      // Purchasing counts as enabled exactly when the factory returns a non-null service.
      update.put("isPurchasingEnabled", (_purchasingServiceFactory.getPurchasingService() != null));
      update.put("isOnline", _networkUtils.isOnline());
      update.put(
              "networkType",
              NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());

      // The visitor id reuses the device id
      update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
      json.put("update", update);
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      json = null;
    }

    return json;
  }

  @Override
  public JSONObject onActivate() {
    _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
      @Override
      public void onDispatch(NetworkInfo info) {
        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();
        // A null NetworkInfo counts as offline. For example, losing connectivity gives isOnline
        // false and networkType UNKNOWN, because the type lookup runs only when the device is
        // connected.
        boolean isOnline = info != null && info.isConnected();
        try {
          update.put(
                  "networkType",
                  isOnline ? NetworkType.getNetworkType(info).toString() : NetworkType.UNKNOWN.toString());
          update.put("isOnline", isOnline);
          json.put("update", update);
        }
        catch (JSONException e) {
          DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        // Change updates carry no path key and none of the device fields from the init message.
        sendUpdate(json);
      }
    };

    // Registered before super.onActivate. Each activation adds a new handler, and the field keeps
    // only the latest one.
    _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
    return super.onActivate();
  }
}
