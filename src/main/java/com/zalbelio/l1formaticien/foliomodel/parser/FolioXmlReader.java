/*
 * Builds the folio model from its XML files. readTopLevelFolioXml turns a manifest into a Folio
 * whose articles are not yet parsed, readArticleList copies a manifest's articles onto an existing
 * folio, and readArticle fills one article with tiles and overlays. Every read goes through parse,
 * which closes the stream and checks the root element. The attribute helpers treat an absent
 * attribute and an empty one alike, because DOM getAttribute returns an empty string for both.
 * Changes to a Folio need its ModificationKey, which keyOf takes from the folio by reflection, and
 * every problem surfaces as FolioReaderException.
 */
package com.zalbelio.l1formaticien.foliomodel.parser;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.AudioOverlay;
import com.zalbelio.l1formaticien.foliomodel.ButtonOverlay;
import com.zalbelio.l1formaticien.foliomodel.Dimension;
import com.zalbelio.l1formaticien.foliomodel.HtmlAsset;
import com.zalbelio.l1formaticien.foliomodel.HyperlinkOverlay;
import com.zalbelio.l1formaticien.foliomodel.ImageOverlay;
import com.zalbelio.l1formaticien.foliomodel.ImagePanOverlay;
import com.zalbelio.l1formaticien.foliomodel.ImageSequenceOverlay;
import com.zalbelio.l1formaticien.foliomodel.MultiStateOverlay;
import com.zalbelio.l1formaticien.foliomodel.OnEventOverlayBinding;
import com.zalbelio.l1formaticien.foliomodel.OpenLinkAction;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.PdfAsset;
import com.zalbelio.l1formaticien.foliomodel.RasterAsset;
import com.zalbelio.l1formaticien.foliomodel.ScrollableFrameOverlay;
import com.zalbelio.l1formaticien.foliomodel.SupportedOrientations;
import com.zalbelio.l1formaticien.foliomodel.Tile;
import com.zalbelio.l1formaticien.foliomodel.VideoOverlay;
import com.zalbelio.l1formaticien.foliomodel.WebviewOverlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.ContentImpl;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the folio format (see the README): the manifest, then each article's tiles and overlays.
 * Relative paths are resolved against the article's folder, so every asset uri is absolute.
 */
@Singleton
public class FolioXmlReader {
    /** The article file inside each article folder. */
    public static final String ARTICLE_FILE = "Article.xml";
    /** The manifest inside a folio folder. */
    public static final String MANIFEST_FILE = "Folio.xml";

    /**
     * Field-injected after construction. readArticleList and readArticle need it to open files
     * through the content resolver, while readTopLevelFolioXml only works on the stream it is
     * given.
     */
    @Inject
    Context _context;

    @Inject
    public FolioXmlReader() {
    }

    /**
     * The manifest: folio id, title, orientations, binding and the articles in reading order (not
     * yet parsed). The stream is closed.
     */
    public Folio readTopLevelFolioXml(final InputStream stream, final Uri root) throws FolioReaderException {
        // Throws unless the document's root is <folio>, and the id is the only required manifest
        // attribute.
        Element element = parse(stream, "folio");
        Folio folio = new Folio(required(element, "id"));
        List<Article> articles = new ArrayList<>();
        // Only direct <article> children count, and their document order becomes the reading
        // order.
        for (Element child : children(element, "article")) {
            String id = required(child, "id");
            Article article = new Article(id, child.getAttribute("title"), Uri.withAppendedPath(root, attribute(child, "folder", id)));
            // Only "true", in any letter case, makes an article trusted; an absent or other value
            // gives false.
            article.setTrustedContent(Boolean.parseBoolean(child.getAttribute("trusted")));
            articles.add(article);
        }
        String binding = attribute(element, "binding", "left");
        // Checked before anything is written to the folio, so a bad binding leaves the folio's
        // fields unset.
        if (!binding.equals("left") && !binding.equals("right")) {
            throw new FolioReaderException("Unknown binding " + binding);
        }

        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.title = element.getAttribute("title");
        descriptor.rootUri = root.toString();
        // One key serves all four setters below, each of which needs the folio's own key.
        ModificationKey key = keyOf(folio);
        folio.updateWith(key, descriptor);
        // An absent orientation means both; only portrait, landscape and both are accepted.
        folio.setSupportedOrientations(key, orientations(attribute(element, "orientation", "both")));
        folio.setRightBinding(key, binding.equals("right"));
        folio.setArticles(key, articles);
        return folio;
    }

    /** Gives a folio known only by its folder (a library folio) the articles, orientations and binding of its manifest. */
    public void readArticleList(final Folio folio) throws FolioReaderException {
        // The manifest sits in the folio's root folder, which is also the root that the articles'
        // folders are resolved against.
        Uri manifest = Uri.withAppendedPath(folio.getRootUri(), MANIFEST_FILE);
        try {
            // The temporary Folio read here supplies only orientations, binding and articles; its
            // id and title are not copied. openInputStream may also return null, which parse
            // reports as a FolioReaderException.
            Folio read = readTopLevelFolioXml(_context.getContentResolver().openInputStream(manifest), folio.getRootUri());
            ModificationKey key = keyOf(folio);
            folio.setSupportedOrientations(key, read.getSupportedOrientations());
            folio.setRightBinding(key, read.isRightBinding());
            folio.setArticles(key, read.getArticles());
        }
        catch (IOException e) {
            // Covers the content resolver failing to open the manifest, for example when the file
            // is missing.
            throw new FolioReaderException("Cannot open " + manifest, e);
        }
    }

    /** Reads the article's tiles and overlays from its folder into the article. */
    public void readArticle(final Article article) throws FolioReaderException {
        Uri folder = article.getRootUri();
        Uri uri = Uri.withAppendedPath(folder, ARTICLE_FILE);
        InputStream stream;
        try {
            stream = _context.getContentResolver().openInputStream(uri);
        }
        catch (IOException e) {
            throw new FolioReaderException("Cannot open " + uri, e);
        }
        // parse closes the stream whether reading succeeds or fails.
        Element element = parse(stream, "article");
        List<Tile> tiles = new ArrayList<>();
        // Tiles and overlays are all collected before setContent, so the article is not touched
        // when any of them fails to read.
        for (Element child : children(element, "tile")) {
            tiles.add(readTile(child, folder));
        }
        List<Overlay> overlays = new ArrayList<>();
        for (Element child : children(element, "overlay")) {
            overlays.add(readOverlay(child, folder));
        }
        article.setContent(tiles, overlays);
    }

    private Tile readTile(final Element element, final Uri folder) throws FolioReaderException {
        Tile tile = new Tile();
        // A missing coordinate or size is 0. The size also becomes the default pixel size of
        // raster assets that lack their own width and height.
        tile.x = integer(element, "x", 0);
        tile.y = integer(element, "y", 0);
        tile.width = integer(element, "width", 0);
        tile.height = integer(element, "height", 0);
        // This Rect only carries the tile's size into asset(); the tile's position stays in x and
        // y.
        Rect size = new Rect(0, 0, tile.width, tile.height);
        // Only the first <thumbnail> and the first <content> child count, and extra ones are
        // ignored.
        tile.browseThumbnail = asset(element, "thumbnail", folder, size);
        tile.content = asset(element, "content", folder, size);
        if (tile.content == null) {
            throw new FolioReaderException("A tile has no content");
        }
        // A PDF tile is rejected unless its thumbnail is a raster, so an HTML thumbnail or a
        // missing one fails the whole article.
        if (tile.content instanceof PdfAsset && !(tile.browseThumbnail instanceof RasterAsset)) {
            throw new FolioReaderException("A PDF tile needs a raster thumbnail");
        }
        return tile;
    }

    private Overlay readOverlay(final Element e, final Uri folder) throws FolioReaderException {
        String id = required(e, "id");
        // Bounds are parsed first so the asset readers below can size rasters from them. Either
        // may be null when the overlay is absent in that orientation.
        Rect portrait = bounds(e, "portrait");
        Rect landscape = bounds(e, "landscape");
        Overlay overlay;
        // An absent type attribute reads as an empty string and falls to the default branch.
        switch (e.getAttribute("type")) {
            case "image":
                ImageOverlay image = new ImageOverlay(id);
                image.portraitAsset = asset(e, "portrait", folder, portrait);
                image.landscapeAsset = asset(e, "landscape", folder, landscape);
                image.portraitPdfThumbnail = asset(e, "portraitThumbnail", folder, portrait);
                image.landscapePdfThumbnail = asset(e, "landscapeThumbnail", folder, landscape);
                overlay = image;
                break;
            case "hyperlink":
                HyperlinkOverlay link = new HyperlinkOverlay(id);
                // Unlike image states, link states are plain uris taken from attributes, not asset
                // elements.
                link.uri = resolve(required(e, "url"), folder);
                link.requestNavigationConfirmation = Boolean.parseBoolean(e.getAttribute("confirm"));
                link.openInApplication = Boolean.parseBoolean(e.getAttribute("inApp"));
                link.upStateAssetUri = optionalUri(e, "up", folder);
                link.downStateAssetUri = optionalUri(e, "down", folder);
                overlay = link;
                break;
            case "button":
                ButtonOverlay button = new ButtonOverlay(id);
                button.portraitNormalAsset = asset(e, "portraitNormal", folder, portrait);
                button.landscapeNormalAsset = asset(e, "landscapeNormal", folder, landscape);
                button.portraitDownAsset = asset(e, "portraitDown", folder, portrait);
                button.landscapeDownAsset = asset(e, "landscapeDown", folder, landscape);
                // Each direct <binding> child becomes one binding, in document order.
                for (Element child : children(e, "binding")) {
                    button.bindings.add(readBinding(child, folder));
                }
                overlay = button;
                break;
            case "multistate":
                MultiStateOverlay multiState = new MultiStateOverlay(id);
                multiState.autoplay = Boolean.parseBoolean(e.getAttribute("autoplay"));
                // The delay defaults to 2000 ms when the attribute is absent.
                multiState.delayMs = integer(e, "delay", 2000);
                for (Element child : children(e, "state")) {
                    MultiStateOverlay.State state = new MultiStateOverlay.State(required(child, "id"));
                    // State assets are read from the state element but sized from the overlay's
                    // bounds.
                    state.portraitAsset = asset(child, "portrait", folder, portrait);
                    state.landscapeAsset = asset(child, "landscape", folder, landscape);
                    multiState.states.add(state);
                }
                overlay = multiState;
                break;
            case "webview":
                WebviewOverlay web = new WebviewOverlay(id);
                web.url = resolve(required(e, "url"), folder);
                overlay = web;
                break;
            case "video":
                VideoOverlay video = new VideoOverlay(id);
                video.videoUri = resolve(required(e, "url"), folder);
                video.autoplay = Boolean.parseBoolean(e.getAttribute("autoplay"));
                overlay = video;
                break;
            case "audio":
                AudioOverlay audio = new AudioOverlay(id);
                audio.audioUri = resolve(required(e, "url"), folder);
                audio.title = e.getAttribute("title");
                overlay = audio;
                break;
            case "scrollable":
                ScrollableFrameOverlay frame = new ScrollableFrameOverlay(id);
                frame.portraitAsset = asset(e, "portrait", folder, portrait);
                frame.landscapeAsset = asset(e, "landscape", folder, landscape);
                overlay = frame;
                break;
            case "sequence":
                ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
                // Defaults to 10 frames per second.
                sequence.fps = integer(e, "fps", 10);
                for (Element child : children(e, "frame")) {
                    // Each <frame> element is itself the asset and is read by its src. Frames are
                    // sized by the portrait bounds, or by the landscape bounds when the overlay
                    // has no portrait bounds.
                    sequence.frames.add(asset(child, folder, portrait != null ? portrait : landscape));
                }
                overlay = sequence;
                break;
            case "pan":
                ImagePanOverlay pan = new ImagePanOverlay(id);
                pan.portraitAsset = asset(e, "portrait", folder, portrait);
                pan.landscapeAsset = asset(e, "landscape", folder, landscape);
                overlay = pan;
                break;
            default:
                throw new FolioReaderException("Unknown overlay type '" + e.getAttribute("type") + "' of " + id);
        }
        String description = e.getAttribute("description");
        // An empty description is stored as null, so absent and empty descriptions mean the same.
        overlay.contentDescriptionForAutomation = description.isEmpty() ? null : description;
        overlay.portraitBounds = portrait;
        overlay.landscapeBounds = landscape;
        return overlay;
    }

    private OnEventOverlayBinding readBinding(final Element element, final Uri folder) throws FolioReaderException {
        OnEventOverlayBinding binding;
        try {
            // A missing event means click. The name is upper-cased, so "Click" maps to CLICK, and
            // any name the enum lacks fails valueOf.
            binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.valueOf(attribute(element, "event", "click").toUpperCase(Locale.US)));
        }
        catch (IllegalArgumentException e) {
            throw new FolioReaderException("Unknown event " + element.getAttribute("event"), e);
        }
        // The url is required, while confirm and inApp are false unless set to "true".
        binding.action = new OpenLinkAction(resolve(required(element, "url"), folder), Boolean.parseBoolean(element.getAttribute("confirm")),
                Boolean.parseBoolean(element.getAttribute("inApp")));
        return binding;
    }

    /** The named child's asset, or null without such a child. */
    private static Asset asset(final Element parent, final String name, final Uri folder, final Rect bounds) throws FolioReaderException {
        List<Element> found = children(parent, name);
        // Takes the first child of that name, or null when there is none, which callers rely on
        // for optional assets.
        return found.isEmpty() ? null : asset(found.get(0), folder, bounds);
    }

    /** The kind follows the file extension; a raster without width/height takes the bounds' size. */
    private static Asset asset(final Element element, final Uri folder, final Rect bounds) throws FolioReaderException {
        Uri uri = resolve(required(element, "src"), folder);
        // The kind is chosen by the extension of the lower-cased path, so "Page.PDF" becomes a
        // PdfAsset. A uri without a path counts as a raster.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        if (path.endsWith(".pdf")) {
            return new PdfAsset(uri);
        }
        if (path.endsWith(".html") || path.endsWith(".htm")) {
            return new HtmlAsset(uri);
        }
        // Width and height attributes override the bounds. For example, bounds "10,20,300,200"
        // give a default of 300 by 200, and null bounds give 0 by 0.
        int width = integer(element, "width", bounds == null ? 0 : bounds.width());
        int height = integer(element, "height", bounds == null ? 0 : bounds.height());
        return new RasterAsset(uri, new Dimension(width, height));
    }

    private static Uri resolve(final String value, final Uri folder) {
        Uri uri = Uri.parse(value);
        // A value with a scheme, such as an http link, is kept as is. Anything else is a path
        // appended to the article folder, so img/a.png under .../a1 gives .../a1/img/a.png.
        return uri.getScheme() != null ? uri : Uri.withAppendedPath(folder, value);
    }

    private static Uri optionalUri(final Element element, final String name, final Uri folder) {
        String value = element.getAttribute(name);
        // An empty value means no uri, whereas resolve always needs a value.
        return value.isEmpty() ? null : resolve(value, folder);
    }

    /** "x,y,width,height", or null when absent. */
    private static Rect bounds(final Element element, final String name) throws FolioReaderException {
        String value = element.getAttribute(name);
        if (value.isEmpty()) {
            return null;
        }
        // Rect takes edges rather than a size, so "10,20,300,200" becomes left 10, top 20, right
        // 310, bottom 220.
        String[] parts = value.split(",");
        try {
            // A part count other than four, or a part that is not an integer, falls through to the
            // exception below. Spaces around the numbers are allowed.
            if (parts.length == 4) {
                int x = Integer.parseInt(parts[0].trim());
                int y = Integer.parseInt(parts[1].trim());
                return new Rect(x, y, x + Integer.parseInt(parts[2].trim()), y + Integer.parseInt(parts[3].trim()));
            }
        }
        catch (NumberFormatException e) {
            // reported below
        }
        throw new FolioReaderException("Bad bounds " + name + "=\"" + value + "\"");
    }

    private static SupportedOrientations orientations(final String value) throws FolioReaderException {
        switch (value) {
            case "portrait":
                return SupportedOrientations.PORTRAIT_ONLY;
            case "landscape":
                return SupportedOrientations.LANDSCAPE_ONLY;
            case "both":
                return SupportedOrientations.BOTH;
            default:
                throw new FolioReaderException("Unknown orientation " + value);
        }
    }

    private static int integer(final Element element, final String name, final int defaultValue) throws FolioReaderException {
        String value = element.getAttribute(name);
        try {
            // Spaces around a number are trimmed. A value of only spaces is not empty, so it fails
            // parseInt and is reported.
            return value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            throw new FolioReaderException("Bad number " + name + "=\"" + value + "\"", e);
        }
    }

    private static String attribute(final Element element, final String name, final String defaultValue) {
        String value = element.getAttribute(name);
        // An absent attribute and an empty one both yield the default.
        return value.isEmpty() ? defaultValue : value;
    }

    private static String required(final Element element, final String name) throws FolioReaderException {
        String value = element.getAttribute(name);
        // An empty value counts as missing.
        if (value.isEmpty()) {
            throw new FolioReaderException("<" + element.getTagName() + "> lacks " + name);
        }
        return value;
    }

    private static List<Element> children(final Element parent, final String name) {
        List<Element> result = new ArrayList<>();
        // Only direct children are scanned, in document order, so deeper elements with the same
        // name are not found.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** Parses the whole stream, closes it and checks the root element's name. */
    private static Element parse(final InputStream stream, final String rootName) throws FolioReaderException {
        // ContentResolver.openInputStream may return null, which is reported here instead of
        // failing inside the parser.
        if (stream == null) {
            throw new FolioReaderException("No " + rootName + " to read");
        }
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // DefaultHandler throws on fatal errors instead of printing them.
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(stream).getDocumentElement();
        }
        catch (Exception e) {
            // Covers parser setup, malformed XML and read errors alike.
            throw new FolioReaderException("Unreadable " + rootName + " XML", e);
        }
        finally {
            try {
                // Runs before the root check, so the stream is closed whether parsing succeeds or
                // fails.
                stream.close();
            }
            catch (IOException e) {
                // nothing left to read
            }
        }
        // For example, an article file passed where a manifest is expected fails here, with both
        // element names in the message.
        if (!rootName.equals(root.getTagName())) {
            throw new FolioReaderException("Expected <" + rootName + "> but found <" + root.getTagName() + ">");
        }
        return root;
    }

    /** A new folio's setters take its own key, which only the folio holds (FolioActivity reads it the same way). */
    private static ModificationKey keyOf(final Folio folio) throws FolioReaderException {
        try {
            // The field is declared on ContentImpl, so it is looked up there and read from the
            // folio. setAccessible allows the read even if the field is not public.
            Field field = ContentImpl.class.getDeclaredField("modificationKey");
            field.setAccessible(true);
            return (ModificationKey) field.get(folio);
        }
        catch (ReflectiveOperationException e) {
            // Thrown when the field is missing or cannot be read.
            throw new FolioReaderException("Cannot reach the folio's key", e);
        }
    }
}
