/*
 * Runs in order: setLibraryModel, then postConstruct, which makes that model the owner, then
 * doWork. doWork sends a conditional GET for the feed, stops on 304, and throws on a missing
 * connection or an unsuccessful status. Otherwise it parses the whole feed and, unless cancelled
 * by then, applies it to the model. apply saves the model and the server date before the removed
 * folios' own stored data is dropped.
 */
package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.FolioFactory;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.utils.BaseXmlParser;
import com.zalbelio.l1formaticien.utils.HttpUtils;
import com.zalbelio.l1formaticien.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.http.message.BasicHeader;
import org.xmlpull.v1.XmlPullParser;

/**
 * Brings the library in line with the library feed: new folios are added, known ones updated and
 * folios gone from the feed removed unless installed (a folio whose folder it gives is); the server
 * date is kept for the next request.
 * Feed: {@code <library><folio id=".." title=".." productId=".." coverUrl=".." isFree="true" .../></library>},
 * one attribute per FolioDescriptor field.
 */
public class LibraryUpdate extends Operation<Void> {
    @Inject
    SettingsService _settingsService;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    FolioFactory _folioFactory;

    /**
     * Must be set through setLibraryModel before postConstruct, which reads it to set the owner.
     */
    private LibraryModel _libraryModel;

    @Inject
    LibraryUpdate() {
        super(true);
    }

    void setLibraryModel(final LibraryModel libraryModel) {
        _libraryModel = libraryModel;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        final String url = _settingsService.getString("Endpoints/Library");
        final List<BasicHeader> headers = new ArrayList<BasicHeader>();
        final String since = _libraryModel.getServerLastModifiedDate();
        // On the first run there is no stored date, so no If-Modified-Since header is sent and the
        // full feed comes back.
        if (since != null) {
            headers.add(new BasicHeader("If-Modified-Since", since));
        }
        final HttpURLConnection connection = _httpUtils.createConnection(url, null, null, headers, null, "GET", 0L);
        // A missing connection fails the operation with an IOException instead of returning
        // quietly.
        if (connection == null) {
            throw new IOException("No connection for " + url);
        }
        try {
            final int code = connection.getResponseCode();
            // A 304 leaves the model and the stored date untouched; the finally block still
            // disconnects.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                DpsLog.d(DpsLogCategory.LIBRARY, "Library feed unchanged since %s", since);
                return;
            }
            // Any other unsuccessful code, for example 500, fails the operation and changes
            // nothing.
            if (!HttpUtils.isHttpSuccessful(code)) {
                throw new IOException("Library feed answered " + code);
            }
            final List<FolioDescriptor> descriptors = new FeedParser().parse(connection.getInputStream());
            // Cancellation is checked once, after parsing, so a cancelled update leaves the model
            // as it was.
            if (!isCancelled()) {
                // If the response has no Last-Modified header, null is stored, and the next
                // request again has no If-Modified-Since.
                apply(descriptors, connection.getHeaderField("Last-Modified"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void apply(final List<FolioDescriptor> descriptors, final String lastModified) throws Exception {
        // gone starts with every known folio by id; each id found in the feed is taken out,
        // leaving those missing from the feed.
        final Map<String, Folio> gone = _libraryModel.getFolios().clone();
        final List<Folio> added = new ArrayList<Folio>();
        for (final FolioDescriptor descriptor : descriptors) {
            // A folio still in gone is already known, so it is updated in place; otherwise a new
            // one is created.
            Folio folio = gone.remove(descriptor.id);
            if (folio == null) {
                folio = _folioFactory.createFolio(descriptor);
                added.add(folio);
            } else {
                folio.updateWith(_key, descriptor);
            }
            // A folio whose folder the feed gives is installed there, on internal storage
            if (folio.getRootUri() != null && !folio.isInstalled()) {
                // Only folios not yet installed are changed here; an installed folio keeps its
                // volume.
                folio.setInstalled(_key, true);
                folio.setVolumeId(_key, StorageUtils.INTERNAL);
            }
        }
        // New folios go into the model in one call, after all descriptors are processed.
        _libraryModel.addFolios(_key, added);
        final List<Folio> removed = new ArrayList<Folio>();
        for (final Folio folio : gone.values()) {
            // An installed folio stays
            if (!folio.isInstalled()) {
                removed.add(folio);
            }
        }
        // Example: a feed of 5 descriptors, against 6 known folios of which 2 are missing from it
        // and 1 of those installed, removes 1 folio.
        _libraryModel.removeFolios(_key, removed);
        _libraryModel.setServerLastModifiedDate(_key, lastModified);
        // The model is saved without the removed folios before their own stored data is dropped.
        _libraryModel.persist();
        for (final Folio folio : removed) {
            folio.unpersist();
        }
        DpsLog.d(DpsLogCategory.LIBRARY, "Library updated: %d folios, %d new, %d removed",
                descriptors.size(), added.size(), removed.size());
    }

    private static class FeedParser extends BaseXmlParser {
        /**
         * Collects a descriptor for every folio start tag anywhere in the document, in feed order.
         */
        List<FolioDescriptor> parse(final InputStream is) throws Exception {
            final List<FolioDescriptor> descriptors = new ArrayList<FolioDescriptor>();
            try {
                final XmlPullParser parser = createParser(is);
                int event;
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("folio")) {
                        descriptors.add(read(parser));
                    }
                }
            } finally {
                // The stream is closed even when parsing throws.
                is.close();
            }
            return descriptors;
        }

        private static FolioDescriptor read(final XmlPullParser parser) {
            final FolioDescriptor d = new FolioDescriptor();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                final String value = parser.getAttributeValue(i);
                // Unknown attribute names are skipped, and attributes that are missing leave the
                // descriptor's field as it was.
                switch (parser.getAttributeName(i)) {
                    case "id": d.id = value; break;
                    case "title": d.title = value; break;
                    case "productId": d.productId = value; break;
                    case "entitlementType": d.entitlementType = value; break;
                    case "subscriberId": d.subscriberId = value; break;
                    case "subscriberType": d.subscriberType = value; break;
                    case "coverUrl": d.coverUrl = value; break;
                    case "rootUri": d.rootUri = value; break;
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // value, even "1", gives false.
                    case "viewable": d.viewable = Boolean.valueOf(value); break;
                    case "isFree": d.isFree = Boolean.valueOf(value); break;
                    default: break;
                }
            }
            return d;
        }
    }
}
