package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.model.Folio;

/**
 * Base of the operations that download a folio's content. The folio owns the download while it
 * runs, so Folio.isDownloading() sees it and SignOut can cancel it.
 */
public abstract class BaseFolioDownload<T> extends Operation<T> {
    protected final Folio _folio;

    protected BaseFolioDownload(final Folio folio) {
        super(true);
        _folio = folio;
        setOwner(folio);
    }
}
