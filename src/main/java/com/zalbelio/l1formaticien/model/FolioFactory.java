/*
 * Builds a new library folio from a descriptor, marks it to persist and applies the descriptor's
 * fields to it.
 */
package com.zalbelio.l1formaticien.model;

import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the library's folios from their descriptors; these folios persist.
 */
@Singleton
public class FolioFactory {
  @Inject
  public FolioFactory() {
  }

  public Folio createFolio(final FolioDescriptor descriptor) {
    final Folio folio = new Folio(descriptor.id);
    folio._shouldPersist = true;
    // The folio's own fresh key passes its key check.
    folio.updateWith(folio.getModificationKey(), descriptor);
    return folio;
  }
}
