package com.zalbelio.l1formaticien.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the overlay views that show images, which receive it from OverlayFactory.
 */
@Singleton
public class BitmapUtils {
  @Inject
  public BitmapUtils() {
  }
}
