package com.zalbelio.l1formaticien.configuration;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read once from assets/settings.json. Keys are paths through the nested
 * objects, one level per '/', e.g. "Endpoints/Library".
 */
@Singleton
public class SettingsService {
  static final String SETTINGS_FILE = "settings.json";

  private final JSONObject _settings;

  @Inject
  public SettingsService() {
    _settings = load();
  }

  private static JSONObject load() {
    try (InputStream stream = MainApplication.getAppContext().getAssets().open(SETTINGS_FILE)) {
      return new JSONObject(new String(ByteStreams.toByteArray(stream), Charsets.UTF_8));
    }
    catch (IOException | JSONException e) {
      DpsLog.e(DpsLogCategory.SETTINGS, e, "Cannot read %s", SETTINGS_FILE);
      return new JSONObject();
    }
  }

  /** The value at the path, or null when any part of it is missing. */
  private Object get(final String path) {
    Object node = _settings;
    for (final String key : path.split("/")) {
      if (!(node instanceof JSONObject)) {
        return null;
      }
      node = ((JSONObject) node).opt(key);
    }
    return node == JSONObject.NULL ? null : node;
  }

  public boolean isAdobeContentViewer() {
    return Boolean.TRUE.equals(getBoolean("IsAdobeContentViewer"));
  }

  /** Null when absent or not a boolean. */
  public Boolean getBoolean(final String path) {
    final Object value = get(path);
    return value instanceof Boolean ? (Boolean) value : null;
  }

  /** 0 when absent or not a number. */
  public int getInteger(final String path) {
    final Object value = get(path);
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  /** Null when absent. */
  public String getString(final String path) {
    final Object value = get(path);
    return value == null ? null : value.toString();
  }
}
