/*
 * Builds article content from tiles through the ContentFactory in the application graph and checks
 * the views' structure and load lifecycle. Raster files are written into a temporary folder that
 * also serves as the article's base URI, and a helper wraps the thumbnail and content assets in a
 * Tile. The factory stacks an optional raster thumbnail, the content and, for PDFs, a viewport in
 * a CrossfadeView. HTML becomes an HtmlAssetView, while any other asset kind or a missing tile
 * gives null. A ContentReadyHandler test attaches the views to a window to start loading and
 * records the show and hide events.
 */
package com.zalbelio.l1formaticien.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.foliomodel.*;
import com.zalbelio.l1formaticien.jsapi.ReadingApiMediator;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Article content from tiles, revealed by a ContentReadyHandler. */
@RunWith(RobolectricTestRunner.class)
public class ContentFactoryTest {
    /**
     * Embedded image bytes, written into every raster file so that each one can be decoded.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGMwSJgARAwQCgAeDgSBHTXVHgAAAABJRU5ErkJggg==");

    /**
     * Gives each test a fresh root folder, removed afterward, which is used as the article's URI.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    private ContentFactory _factory;
    private Activity _activity;
    private Article _article;

    @Before
    public void setUp() {
        _factory = MainApplication.getApplication().getApplicationGraph().get(ContentFactory.class);
        // A plain activity that serves as the context for the created views.
        _activity = Robolectric.setupActivity(Activity.class);
        _article = new Article("a1", "Article", Uri.fromFile(_folder.getRoot()));
    }

    @Test
    public void rasterTileFadesOverItsThumbnail() throws Exception {
        RasterAsset thumb = raster("thumb.png");
        CrossfadeView view = (CrossfadeView) content(thumb, raster("page.png"));
        assertEquals(2, view.getChildCount());
        // The thumbnail's own asset object sits in the first child, and the content's view is
        // tagged TILE_FOREGROUND.
        assertSame(thumb, ((AssetView) view.getChildAt(0))._asset);
        assertEquals(LoadPriority.ContentType.TILE_FOREGROUND, ((AssetView) view.getChildAt(1))._contentType);
        // Without a raster thumbnail only the content is stacked.
        assertEquals(1, ((CrossfadeView) content(new Asset(thumb.uri), raster("page.png"))).getChildCount());
    }

    @Test
    public void pdfTileAddsAViewport() throws Exception {
        // The file is empty: the factory picks the PDF layout by the asset's type, not by what the
        // file holds.
        PdfAsset pdf = new PdfAsset(Uri.fromFile(_folder.newFile("page.pdf")));
        CrossfadeView view = (CrossfadeView) content(raster("thumb.png"), pdf);
        // Thumbnail, PDF and viewport make three children, and the viewport shows the same
        // PdfAsset.
        assertEquals(3, view.getChildCount());
        AssetView viewport = (AssetView) view.getChildAt(2);
        assertSame(pdf, viewport._asset);
        assertEquals(LoadPriority.ContentType.TILE_VIEWPORT, viewport._contentType);
        // Without a raster thumbnail the PDF and its viewport are stacked alone.
        assertEquals(2, ((CrossfadeView) content(null, pdf)).getChildCount());
    }

    @Test
    public void htmlTileOpensTheAnchorAndBridgesOnlyTrustedContent() throws Exception {
        HtmlAsset html = new HtmlAsset(Uri.fromFile(_folder.newFile("page.html")));
        // The anchor and the trust flag are set before the view is built, because they shape the
        // URL it loads and the bridge it gets.
        _article.setNamedAnchor("part2");
        _article.setTrustedContent(true);
        HtmlAssetView trusted = (HtmlAssetView) content(null, html);
        ShadowWebView shadow = shadowOf(trusted);
        // For trusted content the named anchor is appended to the asset URI as a fragment.
        assertEquals(html.uri + "#part2", shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface(HtmlAssetView.BRIDGE_NAME) instanceof ReadingApiMediator);
        assertEquals(ReadyState.LOADING, trusted.getLifecycleDelegate().getReadyState());
        // Calls the client's onPageFinished directly to simulate the page load finishing, which
        // moves the view from LOADING to READY_TO_DISPLAY.
        shadow.getWebViewClient().onPageFinished(trusted, shadow.getLastLoadedUrl());
        assertEquals(ReadyState.READY_TO_DISPLAY, trusted.getLifecycleDelegate().getReadyState());

        _article.setTrustedContent(false);
        HtmlAssetView untrusted = (HtmlAssetView) content(null, html);
        // The anchor is still set, but untrusted content loads the bare URI, with no fragment and
        // no bridge.
        assertEquals(html.uri.toString(), shadowOf(untrusted).getLastLoadedUrl());
        assertNull(shadowOf(untrusted).getJavascriptInterface(HtmlAssetView.BRIDGE_NAME));
    }

    @Test
    public void otherContentOrNoTileGivesNothing() throws Exception {
        // A plain Asset is neither raster, PDF nor HTML, so it gets no content; a null tile gets
        // none either.
        assertNull(content(null, new Asset(raster("x.png").uri)));
        assertNull(_factory.contentForTile(_article, null, _activity));
    }

    @Test
    public void readyHandlerShowsWhenAllContentIsReadyAndHidesWhenOneDropsBack() throws Exception {
        // The first content has a raster thumbnail and the second has none, so their child layouts
        // differ.
        IContent first = content(raster("t1.png"), raster("p1.png"));
        IContent second = content(null, raster("p2.png"));
        List<String> events = new ArrayList<String>();
        // The handler reports under the key "page" and targets READY_TO_DISPLAY across both
        // contents.
        new ContentReadyHandler("page", Arrays.asList(first, second), new ContentReadyHandler.ContentReadyListener() {
            public void onHideContent(Object key) {
                events.add("hide " + key);
            }

            public void onShowContent(Object key) {
                events.add("show " + key);
            }
        }, ReadyState.READY_TO_DISPLAY, MainApplication.getApplication().getApplicationGraph().get(ThreadUtils.class));
        // Content only starts loading once it is attached to a window, so the views are added to
        // this root.
        FrameLayout root = new FrameLayout(_activity);
        _activity.setContentView(root);

        root.addView((CrossfadeView) first); // attaching starts the load
        awaitReady(first);
        // One ready content out of two is not enough for a show event.
        assertTrue(events.isEmpty());
        root.addView((CrossfadeView) second);
        awaitReady(second);
        assertEquals(Arrays.asList("show page"), events);
        // The second content has no thumbnail, so its first child is the foreground asset view.
        AssetView foreground = (AssetView) ((CrossfadeView) second).getChildAt(0);
        assertNotNull(foreground.getDrawable());
        // Advancing the clock by 1 s lets the fade-in animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, foreground.getAlpha(), 0f); // faded in

        root.removeView((CrossfadeView) first); // detaching releases the bitmaps
        // Detaching one content drops it back to NOT_READY, which is enough for the handler to
        // send a hide.
        assertEquals(ReadyState.NOT_READY, first.getLifecycleDelegate().getReadyState());
        assertEquals(Arrays.asList("show page", "hide page"), events);
    }

    /**
     * Either asset may be null: the thumbnail goes to browseThumbnail and the content to content.
     */
    private IContent content(Asset thumbnail, Asset content) {
        Tile tile = new Tile();
        tile.browseThumbnail = thumbnail;
        tile.content = content;
        return _factory.contentForTile(_article, tile, _activity);
    }

    private RasterAsset raster(String name) throws Exception {
        File file = new File(_folder.getRoot(), name);
        Files.write(file.toPath(), PNG);
        return new RasterAsset(Uri.fromFile(file), new Dimension(2, 2));
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), draining the main looper each pass, then asserts
     * the final state.
     */
    private static void awaitReady(IContent content) throws InterruptedException {
        for (int i = 0; i < 500 && content.getLifecycleDelegate().getReadyState() != ReadyState.READY_TO_DISPLAY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ReadyState.READY_TO_DISPLAY, content.getLifecycleDelegate().getReadyState());
    }
}
