package com.zalbelio.l1formaticien.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the media overlay views (audio, video), which receive it from OverlayFactory.
 */
@Singleton
public class MediaUtils {
  @Inject
  public MediaUtils() {
  }
}
