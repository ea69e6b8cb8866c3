package com.zalbelio.l1formaticien.foliomodel;

/** An image larger than the overlay's bounds, panned inside them. */
public class ImagePanOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;

    public ImagePanOverlay(String id) {
        super(id);
    }
}
