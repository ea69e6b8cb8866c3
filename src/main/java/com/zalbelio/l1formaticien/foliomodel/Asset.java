package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

/**
 * A piece of folio content; the uri is absolute (resolved against the article folder by the parser).
 */
public class Asset {
    public final Uri uri;

    public Asset(Uri uri) {
        this.uri = uri;
    }
}
