package com.zalbelio.l1formaticien.model;

import com.google.common.base.Objects;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.util.List;

/**
 * Base of the content model objects. Changes need the object's modification key (or one the
 * subclass also accepts) and are announced through the changed signal.
 */
public abstract class ContentImpl<T> {
  /** FolioActivity reads this field by reflection under this exact name. */
  private ModificationKey modificationKey = new ModificationKey();

  private final SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<T>>>();

  public abstract String getLocalStorageId();

  public Signal<List<PropertyChange<T>>> getChangedSignal() {
    return _changedSignal;
  }

  public synchronized boolean validateKey(final ModificationKey key) {
    return key == modificationKey;
  }

  protected synchronized ModificationKey getModificationKey() {
    return modificationKey;
  }

  /** Replaces the key, so every key handed out before stops validating. */
  protected synchronized void renewModificationKey() {
    modificationKey = new ModificationKey();
  }

  protected void checkKey(final ModificationKey key) {
    if (!validateKey(key)) {
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
    }
  }

  protected void dispatchChanges(final List<PropertyChange<T>> changes) {
    if (!changes.isEmpty()) {
      _changedSignal.dispatch(changes);
    }
  }

  /** Dispatches the change of one property, if its value really changed. */
  @SuppressWarnings("unchecked")
  protected void dispatchChange(final String propertyName, final Object oldValue, final Object newValue) {
    if (!Objects.equal(oldValue, newValue)) {
      _changedSignal.dispatch(PropertyChange.createList((T) this, propertyName, oldValue, newValue));
    }
  }
}
