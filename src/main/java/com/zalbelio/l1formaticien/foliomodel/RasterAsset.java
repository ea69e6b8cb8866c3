package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

/** A bitmap image (PNG, JPEG) of a known size in px. */
public class RasterAsset extends Asset {
    public final Dimension dimension;

    public RasterAsset(Uri uri, Dimension dimension) {
        super(uri);
        this.dimension = dimension;
    }
}
