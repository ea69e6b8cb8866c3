package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

/** A web page shown inside the overlay's bounds. */
public class WebviewOverlay extends Overlay {
    public Uri url;

    public WebviewOverlay(String id) {
        super(id);
    }
}
