package com.zalbelio.l1formaticien.debug.log;

/**
 * The areas log messages are filed under; each is its own android.util.Log tag.
 */
public enum DpsLogCategory {
  DATABASE, MODEL, AUTHENTICATION, ENTITLEMENT, FOLIO_VIEW, FOLIO_VIEWMODEL, FOLIO_CONTROLLER, HTML, OVERLAYS,
  JS_BRIDGE, ACTIVITY, LIBRARY, PARSER, CONTENT, ANALYTICS, NETWORK, PURCHASING, SETTINGS, STORAGE;

  String getTag() {
    return "Dps." + name();
  }
}
