/*
 * Checks FolioXmlReader in two steps. readTopLevelFolioXml turns a Folio.xml stream and a root URI
 * into a Folio with its articles, and readArticle then fills one Article with tiles and overlays
 * from the Article.xml in its folder. The main test walks the sample folio on disk. The others
 * write small manifests into temporary folders to cover landscape, video and PDF assets and each
 * rejected input. Article reading needs the reader's context field set first, which the read
 * helper does before every call.
 */
package com.zalbelio.l1formaticien.foliomodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.net.Uri;

import com.zalbelio.l1formaticien.foliomodel.*;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolioXmlReaderTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * The same reader reads the folio and then each of its articles within a test.
     */
    private final FolioXmlReader _reader = new FolioXmlReader();

    private List<Overlay> read(Article article) throws Exception {
        // The context is assigned to the reader's field directly, using Robolectric's application,
        // because readArticle takes none.
        _reader._context = RuntimeEnvironment.getApplication();
        _reader.readArticle(article);
        // readArticle fills the article in place; the overlays are read back from it afterwards.
        return article.getOverlays();
    }

    @Test
    public void readsTheSampleFolioAndEveryOverlay() throws Exception {
        // The sample folder is found relative to the working directory, and the absolute URI made
        // from it is what the folio must report as its root.
        Uri root = Uri.fromFile(new File("sample/folio").getAbsoluteFile());
        Folio folio = _reader.readTopLevelFolioXml(new FileInputStream("sample/folio/Folio.xml"), root);
        assertEquals("sample-folio", folio.getId());
        assertEquals(root, folio.getRootUri());
        assertEquals(SupportedOrientations.PORTRAIT_ONLY, folio.getSupportedOrientations());
        assertFalse(folio.isRightBinding());
        List<Article> articles = folio.getArticles();
        assertEquals("Gallery", articles.get(2).getTitle());
        // Trust is set per article: the second is trusted and the first is not.
        assertTrue(articles.get(1).isTrustedContent() && !articles.get(0).isTrustedContent());

        List<Overlay> cover = read(articles.get(0));
        Tile tile = articles.get(0).getTiles().get(0);
        // The cover tile's page image resolves to cover/page.png under the folio root, and its
        // raster asset has a height of 1024.
        assertEquals(Uri.withAppendedPath(root, "cover/page.png"), tile.content.uri);
        assertEquals(1024, ((RasterAsset) tile.content).dimension.height);
        ImageOverlay image = (ImageOverlay) cover.get(0);
        // Rect takes left, top, right, bottom, so 184,100 to 584,400 is a 400 by 300 box, and the
        // image asset's height of 300 matches it.
        assertEquals(new Rect(184, 100, 584, 400), image.portraitBounds);
        assertEquals(300, ((RasterAsset) image.portraitAsset).dimension.height);
        HyperlinkOverlay link = (HyperlinkOverlay) cover.get(1);
        assertEquals("http://localhost:8765/library", link.uri.toString());
        // This link opens inside the application and asks for no confirmation.
        assertTrue(link.openInApplication && !link.requestNavigationConfirmation);
        MultiStateOverlay states = (MultiStateOverlay) cover.get(2);
        assertEquals(2, states.states.size());
        assertEquals(2000, states.delayMs);
        // The audio URI must name a file that exists on disk, not just a well-formed path.
        assertTrue(new File(((AudioOverlay) cover.get(3)).audioUri.getPath()).isFile());

        List<Overlay> story = read(articles.get(1));
        // A tile's content can also be HTML, which gives an HtmlAsset instead of a raster.
        assertTrue(articles.get(1).getTiles().get(0).content instanceof HtmlAsset);
        ButtonOverlay button = (ButtonOverlay) story.get(0);
        assertEquals(OnEventOverlayBinding.Type.CLICK, button.bindings.get(0).type);
        // The button's first binding fires on click and its action asks for navigation
        // confirmation; its pressed-state image also exists on disk.
        assertTrue(button.bindings.get(0).action.requestNavigationConfirmation);
        assertTrue(new File(button.portraitDownAsset.uri.getPath()).isFile());
        assertEquals(Uri.withAppendedPath(root, "story/web.html"), ((WebviewOverlay) story.get(1)).url);

        List<Overlay> gallery = read(articles.get(2));
        // The scrollable frame's asset is 1200 tall, the image sequence has three frames, and the
        // pan overlay uses a raster asset.
        assertEquals(1200, ((RasterAsset) ((ScrollableFrameOverlay) gallery.get(0)).portraitAsset).dimension.height);
        assertEquals(3, ((ImageSequenceOverlay) gallery.get(1)).frames.size());
        assertTrue(((ImagePanOverlay) gallery.get(2)).portraitAsset instanceof RasterAsset);
    }

    @Test
    public void readsLandscapeVideoAndPdf() throws Exception {
        // Single-quoted attributes are valid XML; the tile pairs a PNG thumbnail with PDF content.
        Article article = article("<article><tile><thumbnail src='t.png'/><content src='p.pdf'/></tile>"
                + "<overlay type='video' id='v' landscape='1,2,30,40' url='v.mp4'/>"
                + "<overlay type='image' id='i' landscape='0,0,5,6'><landscape src='i.pdf'/><landscapeThumbnail src='i.png'/></overlay></article>");
        List<Overlay> overlays = read(article);
        assertTrue(article.getTiles().get(0).content instanceof PdfAsset);
        VideoOverlay video = (VideoOverlay) overlays.get(0);
        // From '1,2,30,40' the bounds become left 1, top 2, right 1+30=31 and bottom 2+40=42, so
        // the last two numbers are a width and height added to the origin.
        assertEquals(new Rect(1, 2, 31, 42), video.landscapeBounds);
        // The video's url attribute resolves against the article's own root.
        assertEquals(Uri.withAppendedPath(article.getRootUri(), "v.mp4"), video.videoUri);
        ImageOverlay image = (ImageOverlay) overlays.get(1);
        assertTrue(image.landscapeAsset instanceof PdfAsset);
        // A PDF landscape image carries a separate raster thumbnail, whose height of 6 matches the
        // height in the bounds 0,0,5,6.
        assertEquals(6, ((RasterAsset) image.landscapePdfThumbnail).dimension.height);
    }

    @Test
    public void badContentThrows() throws Exception {
        // Three manifests are rejected: one with an article left unclosed, one whose root element
        // is not folio, and one with an orientation value the reader does not know.
        for (String manifest : new String[] {"<folio id='x'><article id='a'></folio>", "<library id='x'/>", "<folio id='x' orientation='up'/>"}) {
            try {
                _reader.readTopLevelFolioXml(new ByteArrayInputStream(manifest.getBytes("UTF-8")), Uri.parse("file:///f"));
                fail(manifest);
            }
            catch (FolioReaderException expected) {
                // rejected
            }
        }
        // Four article failures: no Article.xml at all, an unknown overlay type, a tile with
        // content but no thumbnail, and bounds with a non-numeric width.
        for (String xml : new String[] {null, "<article><overlay type='hologram' id='h'/></article>",
                "<article><tile><content src='p.pdf'/></tile></article>",
                "<article><overlay type='webview' id='w' portrait='1,2,x,4' url='w.html'/></article>"}) {
            Article article = article(xml);
            try {
                read(article);
                fail(xml);
            }
            catch (FolioReaderException expected) {
                // A failed read must leave the article marked as not parsed.
                assertFalse(article.isParsed());
            }
        }
    }

    /** An article whose folder holds the given Article.xml (none for null). */
    private Article article(String xml) throws Exception {
        // Each call gets its own temporary folder, whose name becomes the article id and whose
        // file URI becomes the article root.
        File folder = _tmp.newFolder();
        if (xml != null) {
            Files.write(new File(folder, FolioXmlReader.ARTICLE_FILE).toPath(), xml.getBytes("UTF-8"));
        }
        return new Article(folder.getName(), "", Uri.fromFile(folder));
    }
}
