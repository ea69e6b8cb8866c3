package com.zalbelio.l1formaticien.utils;

/**
 * A token granting the right to modify a model object. Keys are compared by identity only.
 */
public final class ModificationKey {
}
