package com.zalbelio.l1formaticien.utils;

/**
 * Helpers for building URLs.
 */
public final class UriUtils {

  private UriUtils() {
  }

  /** Joins two path parts with exactly one '/' between them. */
  public static String combinePathParts(final String first, final String second) {
    final String head = first.endsWith("/") ? first.substring(0, first.length() - 1) : first;
    final String tail = second.startsWith("/") ? second.substring(1) : second;
    return head + "/" + tail;
  }
}
