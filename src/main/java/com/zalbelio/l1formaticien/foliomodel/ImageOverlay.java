package com.zalbelio.l1formaticien.foliomodel;

/** A still image; a PDF asset may come with a raster thumbnail shown while it renders. */
public class ImageOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    public ImageOverlay(String id) {
        super(id);
    }
}
