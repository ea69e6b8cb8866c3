package com.zalbelio.l1formaticien.foliomodel;

/** Content larger than the overlay's bounds, scrolled inside them. */
public class ScrollableFrameOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;

    public ScrollableFrameOverlay(String id) {
        super(id);
    }
}
