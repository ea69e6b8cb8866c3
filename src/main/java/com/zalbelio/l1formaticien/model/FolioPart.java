/*
 * One installable part of a folio. Its installed flag changes only with the part's own current
 * key, and a change is announced as isInstalled on its changed signal when the value differs.
 */
package com.zalbelio.l1formaticien.model;

import com.zalbelio.l1formaticien.utils.ModificationKey;

/**
 * A separately installable part of a folio, listed in Folio.getPartsMap() under its id.
 */
public class FolioPart extends ContentImpl<FolioPart> {
  private final String _id;
  private boolean _installed;

  public FolioPart(final String id) {
    _id = id;
  }

  @Override
  public String getLocalStorageId() {
    return _id;
  }

  public boolean isInstalled() {
    return _installed;
  }

  public void setInstalled(final ModificationKey key, final boolean installed) {
    checkKey(key);
    final boolean old = _installed;
    _installed = installed;
    dispatchChange("isInstalled", old, installed);
  }
}
