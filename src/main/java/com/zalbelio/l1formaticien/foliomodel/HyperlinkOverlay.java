package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

/** A tappable area opening a link; the optional up/down images show its states. */
public class HyperlinkOverlay extends Overlay {
    public Uri uri;
    public boolean requestNavigationConfirmation;
    public boolean openInApplication;
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
