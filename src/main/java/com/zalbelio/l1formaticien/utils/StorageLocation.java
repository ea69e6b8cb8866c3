package com.zalbelio.l1formaticien.utils;

import java.io.File;

/**
 * A storage volume folios can live on.
 */
public class StorageLocation {
  private final File _root;

  public StorageLocation(final File root) {
    _root = root;
  }

  /** True while the volume is there and writable. */
  public boolean canWrite() {
    return _root != null && _root.canWrite();
  }
}
