package com.zalbelio.l1formaticien.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

/**
 * The folio view's root: the article content, with the table of contents as the left drawer.
 */
public class FolioDrawerLayout extends DrawerLayout {
    public FolioDrawerLayout(final Context context) {
        super(context);
    }
}
