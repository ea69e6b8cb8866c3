/*
 * Gives out one lazily built purchasing service while the "Purchasing/Enabled" setting is true,
 * and null otherwise.
 */
package com.zalbelio.l1formaticien.purchasing;

import com.zalbelio.l1formaticien.configuration.SettingsService;

import javax.inject.Inject;
import javax.inject.Singleton;

import stubs.StoreStandIn;

/**
 * Hands out the purchasing service when settings enable purchasing ("Purchasing/Enabled").
 */
@Singleton
public class PurchasingServiceFactory {
  private final SettingsService _settingsService;
  private PurchasingService _purchasingService;

  @Inject
  public PurchasingServiceFactory(final SettingsService settingsService) {
    _settingsService = settingsService;
  }

  /** Null when purchasing is off. */
  public synchronized PurchasingService getPurchasingService() {
    // Boolean.TRUE.equals treats a missing (null) setting as off. The check runs on every call, so
    // turning the setting off later returns null even after an instance exists.
    if (!Boolean.TRUE.equals(_settingsService.getBoolean("Purchasing/Enabled"))) {
      return null;
    }
    if (_purchasingService == null) {
      // Built on the first enabled call and then reused; synchronized keeps two callers from
      // building two instances.
      _purchasingService = new StoreStandIn();
    }
    return _purchasingService;
  }
}
