package com.zalbelio.l1formaticien.utils;

import com.zalbelio.l1formaticien.MainApplication;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the files shipped in the app's assets.
 */
@Singleton
public class AssetUtils {
  /** The entitlement banner's page, relative to the assets. */
  public static final String BANNER_PAGE = "banner/index.html";

  @Inject
  public AssetUtils() {
  }

  /** True when the app ships the entitlement banner page. */
  public boolean evaluateBannerAvailability() {
    try {
      final InputStream stream = MainApplication.getAppContext().getAssets().open(BANNER_PAGE);
      stream.close();
      return true;
    }
    catch (final IOException e) {
      return false;
    }
  }
}
