package com.zalbelio.l1formaticien.content;

public final class LoadPriority {

    /**
     * The role a content view plays in its tile or overlay.
     */
    public enum ContentType {
        TILE_BACKGROUND, TILE_FOREGROUND, TILE_VIEWPORT, OVERLAY_BACKGROUND, OVERLAY, OVERLAY_VIEWPORT
    }

    private LoadPriority() {
    }
}
