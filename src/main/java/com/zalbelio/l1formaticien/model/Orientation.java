/*
 * Lists the two orientations, portrait and landscape.
 */
package com.zalbelio.l1formaticien.model;

public enum Orientation {
  PORTRAIT,
  LANDSCAPE
}
