package com.zalbelio.l1formaticien.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.SupportedOrientations;
import com.zalbelio.l1formaticien.model.Orientation;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the app and the device, and the activity orientation requests.
 */
@Singleton
public class DeviceUtils {
  private static final String PREFERENCES = "device";
  private static final String DEVICE_ID_KEY = "deviceId";

  @Inject
  public DeviceUtils() {
  }

  private static Context getContext() {
    return MainApplication.getAppContext();
  }

  public Orientation getCurrentOrientation() {
    return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
  }

  /**
   * Locks the activity to the folio's orientations. With useSensor the sensor picks between the
   * normal and reversed variants of the allowed orientation(s). NONE leaves the request unchanged.
   */
  public void setRequestedOrientation(final Activity activity, final SupportedOrientations orientations,
                                      final boolean useSensor) {
    switch (orientations) {
      case PORTRAIT_ONLY:
        activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      case LANDSCAPE_ONLY:
        activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      case BOTH:
        activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        break;
      default:
        break;
    }
  }

  public String getApplicationId() {
    return getContext().getPackageName();
  }

  /** The versionName of the app, or null when the package manager cannot tell. */
  public String getMarketingVersion() {
    try {
      return getContext().getPackageManager().getPackageInfo(getApplicationId(), 0).versionName;
    }
    catch (final PackageManager.NameNotFoundException e) {
      DpsLog.e(DpsLogCategory.SETTINGS, e);
      return null;
    }
  }

  /**
   * The ANDROID_ID; where the device has none, a random id made once and kept in the app's
   * preferences.
   */
  public synchronized String getDeviceId() {
    final String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    if (androidId != null && !androidId.isEmpty()) {
      return androidId;
    }
    final SharedPreferences preferences = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String deviceId = preferences.getString(DEVICE_ID_KEY, null);
    if (deviceId == null) {
      deviceId = UUID.randomUUID().toString();
      preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
    }
    return deviceId;
  }

  public String getDeviceName() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }
}
