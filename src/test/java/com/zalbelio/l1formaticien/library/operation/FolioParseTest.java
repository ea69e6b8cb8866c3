/*
 * Checks FolioParse, which reads each article's Article.xml into a folio and reports progress by
 * article index. The helper writes one folder per article under a temporary root, together with a
 * manifest that lists the article ids. It then builds the Folio from that manifest with
 * FolioXmlReader and the root URI. run starts the parse on the calling thread, so every result is
 * ready when start returns. The tests cover the order in which articles are visited, the skipping
 * of an article that already has content, and a read error that stops the parse.
 */
package com.zalbelio.l1formaticien.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zalbelio.l1formaticien.foliomodel.parser.FolioReaderException;
import com.zalbelio.l1formaticien.foliomodel.parser.FolioXmlReader;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolioParseTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** A folio of articles with the given Article.xml texts. */
    private Folio folio(String... articleXml) throws Exception {
        StringBuilder manifest = new StringBuilder("<folio id='f'>");
        for (int i = 0; i < articleXml.length; i++) {
            // Folder names a0, a1 and so on match the article ids the manifest lists.
            File folder = _tmp.newFolder("a" + i);
            Files.write(new File(folder, FolioXmlReader.ARTICLE_FILE).toPath(), articleXml[i].getBytes("UTF-8"));
            manifest.append("<article id='a").append(i).append("'/>");
        }
        manifest.append("</folio>");
        return new FolioXmlReader().readTopLevelFolioXml(new ByteArrayInputStream(manifest.toString().getBytes("UTF-8")),
                Uri.fromFile(_tmp.getRoot()));
    }

    private static FolioParse run(Folio folio, int startIndex, List<Integer> progress) throws Exception {
        FolioParse parse = new OperationFactory().createFolioParse(folio, startIndex);
        parse.getProgressSignal().add(p -> progress.add(p.articleIndex));
        parse.start(Runnable::run);
        return parse;
    }

    @Test
    public void parsesFromTheStartArticleOutwards() throws Exception {
        String article = "<article><tile><content src='p.png'/></tile><overlay type='webview' id='w' url='w.html'/></article>";
        Folio folio = folio(article, article, article, article, article);
        // Giving article 4 empty content beforehand means the parse must leave it without the
        // overlay the others get.
        folio.getArticles().get(4).setContent(new ArrayList<>(), new ArrayList<>());
        List<Integer> progress = new ArrayList<>();
        FolioParse parse = run(folio, 3, progress);

        assertEquals("f", parse.getFolioId());
        // With five articles and start 3, the order is the start article, then the one after it
        // (4), then the earlier ones in descending order (2, 1, 0). Article 4 is still reported
        // even though it is left unparsed.
        assertEquals("[3, 4, 2, 1, 0]", progress.toString());
        assertNull(parse.getThrowable());
        for (int i = 0; i < 4; i++) {
            assertEquals(1, folio.getArticles().get(i).getOverlays().size());
        }
        // Already parsed before: left as it was.
        assertTrue(folio.getArticles().get(4).getOverlays().isEmpty());
        // A start out of range is clamped.
        assertEquals("[4, 3, 2, 1, 0]", FolioParse.readingOrder(5, 9).toString());
    }

    @Test
    public void aReadErrorFailsTheOperation() throws Exception {
        // The second article's XML is cut off. Article 0 parses, article 1 fails, and article 2 is
        // never read; only article 0 reports progress.
        Folio folio = folio("<article/>", "<article><tile>", "<article/>");
        List<Integer> progress = new ArrayList<>();
        FolioParse parse = run(folio, 0, progress);

        assertTrue(parse.getThrowable() instanceof FolioReaderException);
        assertEquals("[0]", progress.toString());
        List<Article> articles = folio.getArticles();
        assertTrue(articles.get(0).isParsed());
        assertFalse(articles.get(1).isParsed() || articles.get(2).isParsed());
    }
}
