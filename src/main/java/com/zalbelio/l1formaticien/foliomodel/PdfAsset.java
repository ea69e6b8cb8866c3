package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

/** The first page of a PDF document. */
public class PdfAsset extends Asset {
    public PdfAsset(Uri uri) {
        super(uri);
    }
}
