package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

/** An HTML page shown in a WebView. */
public class HtmlAsset extends Asset {
    public HtmlAsset(Uri uri) {
        super(uri);
    }
}
