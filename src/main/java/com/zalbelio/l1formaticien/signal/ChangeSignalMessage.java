package com.zalbelio.l1formaticien.signal;

/**
 * The payload of a signal reporting that a value changed.
 */
public class ChangeSignalMessage<T> {
  private final T _oldValue;
  private final T _newValue;

  public ChangeSignalMessage(final T oldValue, final T newValue) {
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public T getOldValue() {
    return _oldValue;
  }

  public T getNewValue() {
    return _newValue;
  }
}
