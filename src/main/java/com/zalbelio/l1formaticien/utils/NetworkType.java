package com.zalbelio.l1formaticien.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, as reported to the JavaScript API.
 */
public enum NetworkType {
  WIFI, MOBILE, ETHERNET, UNKNOWN;

  public static NetworkType getNetworkType(final NetworkInfo info) {
    if (info == null) {
      return UNKNOWN;
    }
    switch (info.getType()) {
      case ConnectivityManager.TYPE_WIFI:
        return WIFI;
      case ConnectivityManager.TYPE_MOBILE:
        return MOBILE;
      case ConnectivityManager.TYPE_ETHERNET:
        return ETHERNET;
      default:
        return UNKNOWN;
    }
  }
}
