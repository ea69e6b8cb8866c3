package com.zalbelio.l1formaticien.instantviewing;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shared by the audio overlay view, which receive it from OverlayFactory.
 */
@Singleton
public class InstantViewingUtils {
    @Inject
    public InstantViewingUtils() {
    }
}
