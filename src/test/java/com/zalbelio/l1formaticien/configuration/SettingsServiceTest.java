/*
 * Reads settings through slash-separated paths that descend into nested values. Typed getters
 * return the found value, and give null, or 0 for integers, when a path is absent.
 */
package com.zalbelio.l1formaticien.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {
  private final SettingsService _settings = new SettingsService();

  @Test
  public void pathsReachNestedValues() {
    assertEquals("http://localhost:8765/library", _settings.getString("Endpoints/Library"));
    assertEquals(2, _settings.getInteger("Endpoints/DirectEntitlementVersion"));
    assertTrue(_settings.getBoolean("Purchasing/Enabled"));
    assertFalse(_settings.isAdobeContentViewer());
  }

  @Test
  public void absentPathsGiveNullOrZero() {
    assertNull(_settings.getString("Endpoints/Nowhere"));
    assertNull(_settings.getBoolean("Endpoints/Library/Deeper"));
    // A path that ends at a string value still gives null from the boolean getter.
    assertNull(_settings.getBoolean("Endpoints/Library"));
    // A missing integer gives 0 rather than null.
    assertEquals(0, _settings.getInteger("Missing/DirectEntitlementVersion"));
  }
}
