package com.zalbelio.l1formaticien.utils;

import java.util.Locale;

/**
 * A major.minor version number.
 */
public class Version implements Comparable<Version> {
  private final int _major;
  private final int _minor;

  public Version(final int major, final int minor) {
    _major = major;
    _minor = minor;
  }

  /**
   * Parses "major" or "major.minor"; further parts are ignored.
   *
   * @throws NumberFormatException when a part is not a number
   */
  public static Version fromString(final String version) {
    final String[] parts = version.trim().split("\\.");
    return new Version(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
  }

  @Override
  public int compareTo(final Version other) {
    return _major != other._major ? Integer.compare(_major, other._major) : Integer.compare(_minor, other._minor);
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "%d.%d", _major, _minor);
  }
}
