package com.zalbelio.l1formaticien.model;

/**
 * A reading position in a folio: the index of the article in focus. BEGINNING means reading was
 * not resumed.
 */
public class ScrollPosition {
  public static final ScrollPosition BEGINNING = new ScrollPosition(0);

  private final int _focusIndex;

  public ScrollPosition(final int focusIndex) {
    _focusIndex = focusIndex;
  }

  public int getFocusIndex() {
    return _focusIndex;
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof ScrollPosition && ((ScrollPosition) o)._focusIndex == _focusIndex;
  }

  @Override
  public int hashCode() {
    return _focusIndex;
  }
}
