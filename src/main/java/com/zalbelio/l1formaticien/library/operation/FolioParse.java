package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.parser.FolioXmlReader;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Reads the content (tiles and overlays) of a folio's articles in the background: the start
 * article first, then the others nearest first, so the ones a reader swipes to next come early.
 * Articles already parsed are skipped. A read error ends the operation with that throwable.
 */
public class FolioParse extends Operation<FolioParse.Progress> {
    @Inject
    FolioXmlReader _reader;

    private final SignalFactory.SignalImpl<Progress> _progressSignal = new SignalFactory.SignalImpl<Progress>();
    private Folio _folio;
    private int _startIndex;

    @Inject
    FolioParse() {
        // Not state-changing: it only fills in article content and may run beside a download.
        super(false);
    }

    void setParameters(final Folio folio, final int startIndex) {
        _folio = folio;
        _startIndex = startIndex;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_folio);
    }

    public String getFolioId() {
        return _folio.getId();
    }

    /** Dispatched on the parsing thread after each article. */
    public Signal<Progress> getProgressSignal() {
        return _progressSignal;
    }

    @Override
    protected void doWork() throws Throwable {
        List<Article> articles = _folio.getArticles();
        List<Integer> order = readingOrder(articles.size(), _startIndex);
        for (int i = 0; i < order.size() && !isCancelled(); i++) {
            int index = order.get(i);
            Article article = articles.get(index);
            if (!article.isParsed()) {
                DpsLog.d(DpsLogCategory.PARSER, "Parsing article %d (%s) of %s", index, article.getId(), _folio.getId());
                _reader.readArticle(article);
            }
            _progressSignal.dispatch(new Progress(article, index, i + 1, order.size()));
        }
    }

    /** The start index (clamped into range), then start+1, start-1, start+2, ... within the count. */
    static List<Integer> readingOrder(final int count, final int startIndex) {
        List<Integer> order = new ArrayList<Integer>();
        int start = Math.max(0, Math.min(startIndex, count - 1));
        for (int distance = 0; order.size() < count; distance++) {
            if (start + distance < count) {
                order.add(start + distance);
            }
            if (distance > 0 && start - distance >= 0) {
                order.add(start - distance);
            }
        }
        return order;
    }

    /** One article done: its index in the folio and how many of the total are done. */
    public static class Progress {
        public final Article article;
        public final int articleIndex;
        public final int done;
        public final int total;

        Progress(final Article article, final int articleIndex, final int done, final int total) {
            this.article = article;
            this.articleIndex = articleIndex;
            this.done = done;
            this.total = total;
        }
    }
}
