package com.zalbelio.l1formaticien.model;

import android.net.Uri;

import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.Tile;

import java.util.Collections;
import java.util.List;

/**
 * One article of a folio, listed by the manifest. Its tiles and overlays are filled in later by the
 * folio parse (possibly on another thread); until then it has none and isParsed() is false.
 */
public class Article extends ContentImpl<Article> {
    private final String _id;
    private final String _title;
    private final Uri _rootUri;
    private boolean _trustedContent;
    private String _namedAnchor;
    private volatile List<Tile> _tiles = Collections.emptyList();
    private volatile List<Overlay> _overlays = Collections.emptyList();
    private volatile boolean _parsed;

    /** @param rootUri the article's folder */
    public Article(final String id, final String title, final Uri rootUri) {
        _id = id;
        _title = title;
        _rootUri = rootUri;
    }

    @Override
    public String getLocalStorageId() {
        return _id;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public Uri getRootUri() {
        return _rootUri;
    }

    /** Trusted content gets the reading JavaScript API in its HTML. */
    public boolean isTrustedContent() {
        return _trustedContent;
    }

    public void setTrustedContent(final boolean trustedContent) {
        _trustedContent = trustedContent;
    }

    /** The anchor a link asked the article's HTML to scroll to; handed out once. */
    public synchronized String getAndResetNamedAnchor() {
        String anchor = _namedAnchor;
        _namedAnchor = null;
        return anchor;
    }

    public synchronized void setNamedAnchor(final String namedAnchor) {
        _namedAnchor = namedAnchor;
    }

    public List<Tile> getTiles() {
        return _tiles;
    }

    public List<Overlay> getOverlays() {
        return _overlays;
    }

    public boolean isParsed() {
        return _parsed;
    }

    /** Stores the parsed content; the article counts as parsed from then on. */
    public void setContent(final List<Tile> tiles, final List<Overlay> overlays) {
        final boolean old = _parsed;
        _tiles = Collections.unmodifiableList(tiles);
        _overlays = Collections.unmodifiableList(overlays);
        _parsed = true;
        dispatchChange("isParsed", old, true);
    }
}
