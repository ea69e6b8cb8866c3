/*
 * Records one property change of a model object: its source, the property name, and the old and
 * new values as given. The fields are final, and the changed signal carries these records in
 * lists.
 */
package com.zalbelio.l1formaticien.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a model object, dispatched in lists through the object's changed signal.
 */
public class PropertyChange<T> {
  private final T _source;
  private final String _propertyName;
  private final Object _oldValue;
  private final Object _newValue;

  public PropertyChange(final T source, final String propertyName, final Object oldValue, final Object newValue) {
    _source = source;
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  /**
   * Wraps one change in a new, modifiable list, the form the changed signal dispatches;
   * dispatchChange uses it for single-property changes.
   */
  public static <T> List<PropertyChange<T>> createList(final T source, final String propertyName,
      final Object oldValue, final Object newValue) {
    final List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
    list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
    return list;
  }

  public T getSource() {
    return _source;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public Object getOldValue() {
    return _oldValue;
  }

  public Object getNewValue() {
    return _newValue;
  }
}
