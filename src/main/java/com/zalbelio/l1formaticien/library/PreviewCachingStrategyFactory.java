/*
 * Singleton that keeps an injected FolioPreviewProvider and pairs it with the given CoverGridView
 * to build a new PreviewCachingStrategy on each create call.
 */
package com.zalbelio.l1formaticien.library;

import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {

  @Inject
  FolioPreviewProvider _folioPreviewProvider;

  @Inject
  public PreviewCachingStrategyFactory() {

  }

  public PreviewCachingStrategy create(final CoverGridView gridView) {
    return new PreviewCachingStrategy(gridView, _folioPreviewProvider);
  }
}
