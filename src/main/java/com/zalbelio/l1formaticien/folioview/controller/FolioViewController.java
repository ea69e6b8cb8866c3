/*
 * Builds a drawer layout whose content is a frame holding the current article's tiles and
 * overlays, each placed at its page rectangle, and whose left drawer lists the article titles. The
 * navigation controller's article-changed signal and taps in that list both lead to
 * showCurrentArticle on the UI thread. showCurrentArticle refreshes the titles and tears down the
 * old article, then builds the new article or reschedules itself until the parse has reached it.
 * The frame stays invisible until the ready handler calls onShowContent. Overlay data stores are
 * kept per article and overlay for the controller's lifetime, and onDestroy unsubscribes and stops
 * further rebuilds.
 */
package com.zalbelio.l1formaticien.folioview.controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalbelio.l1formaticien.content.ContentFactory;
import com.zalbelio.l1formaticien.content.ContentReadyHandler;
import com.zalbelio.l1formaticien.content.IContent;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.overlays.IOverlayDataStore;
import com.zalbelio.l1formaticien.content.overlays.IOverlayView;
import com.zalbelio.l1formaticien.content.overlays.OverlayDataStore;
import com.zalbelio.l1formaticien.content.overlays.OverlayFactory;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.Tile;
import com.zalbelio.l1formaticien.folioview.view.FolioDrawerLayout;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the current article of a folio, with the table of contents as the left drawer. The article
 * is rebuilt when navigation changes it; one the background parse has not reached yet is polled for.
 */
public class FolioViewController implements ContentReadyHandler.ContentReadyListener {
    /**
     * Delay between checks while the current article is missing or unparsed; the check repeats
     * until it succeeds or the controller is destroyed.
     */
    private static final long PARSE_POLL_MS = 100;
    /**
     * Converted to pixels with the display density when the drawer is added; a density of 2.0
     * gives 560 px.
     */
    private static final int TOC_WIDTH_DP = 280;

    private final Folio _folio;
    private final Activity _activity;
    private final NavigationController _navigationController;
    private final ContentFactory _contentFactory;
    private final OverlayFactory _overlayFactory;
    private final FolioViewUtils _folioViewUtils;
    private final DeviceUtils _deviceUtils;
    private final ThreadUtils _threadUtils;
    private final FolioDrawerLayout _drawerLayout;
    private final FrameLayout _articleView;
    private final ArrayAdapter<String> _tocAdapter;
    /** Overlay state outliving the article views, per article and overlay. */
    private final Map<String, IOverlayDataStore> _dataStores = new HashMap<String, IOverlayDataStore>();
    /**
     * Tracks readiness of the article now built; null when none is built, and disabled by
     * clearArticle before the views it covers are removed.
     */
    private ContentReadyHandler _readyHandler;
    /**
     * Set by onDestroy and checked first in showCurrentArticle, so a run already queued does
     * nothing afterwards.
     */
    private boolean _destroyed = false;

    /**
     * One shared instance, so the parse poll and the article-change post both schedule the same
     * Runnable.
     */
    private final Runnable _showCurrentArticle = new Runnable() {
        @Override
        public void run() {
            showCurrentArticle();
        }
    };

    /**
     * The dispatched index is ignored: showCurrentArticle reads the current index itself when it
     * runs, so quick successive changes end on the latest article.
     */
    private final Signal.Handler<Integer> _articleChangedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(final Integer index) {
            // Replaces a pending poll for the article left.
            _threadUtils.postOnUiThread(_showCurrentArticle, 0, true);
        }
    };

    FolioViewController(final Folio folio, final Activity activity, final NavigationController navigationController, final ContentFactory contentFactory,
            final OverlayFactory overlayFactory, final FolioViewUtils folioViewUtils, final DeviceUtils deviceUtils, final ThreadUtils threadUtils) {
        _folio = folio;
        _activity = activity;
        _navigationController = navigationController;
        _contentFactory = contentFactory;
        _overlayFactory = overlayFactory;
        _folioViewUtils = folioViewUtils;
        _deviceUtils = deviceUtils;
        _threadUtils = threadUtils;

        _drawerLayout = new FolioDrawerLayout(activity);
        _articleView = new FrameLayout(activity);
        // Hidden until onShowContent, so partly loaded content is not shown.
        _articleView.setVisibility(View.INVISIBLE);
        // Added first, so it is the drawer layout's main content; the list added later with LEFT
        // gravity is the drawer.
        _drawerLayout.addView(_articleView, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ListView toc = new ListView(activity);
        toc.setBackgroundColor(Color.WHITE);
        _tocAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        toc.setAdapter(_tocAdapter);
        toc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The list position equals the article index because the adapter holds titles in
                // folio order; navigateTo also saves the position left, unlike a swipe.
                _navigationController.navigateTo(position);
                _drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        int tocWidth = (int) (TOC_WIDTH_DP * activity.getResources().getDisplayMetrics().density);
        _drawerLayout.addView(toc, new DrawerLayout.LayoutParams(tocWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

        // Subscribed before the first build and removed again in onDestroy.
        _navigationController.getArticleChangedSignal().add(_articleChangedHandler);
        // Builds the first article at once, or starts polling when it is not parsed yet.
        showCurrentArticle();
    }

    public View getView() {
        return _drawerLayout;
    }

    @Override
    public void onShowContent(final Object key) {
        // The key is the article index given to the ready handler and is not compared, since
        // clearArticle disables the previous handler before a new one is made.
        _articleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideContent(final Object key) {
        _articleView.setVisibility(View.INVISIBLE);
    }

    /**
     * The flag is set before anything else so a queued rebuild returns early; the overlay data
     * stores are left as they are.
     */
    public void onDestroy() {
        _destroyed = true;
        _navigationController.getArticleChangedSignal().remove(_articleChangedHandler);
        clearArticle();
    }

    /**
     * Builds the current article, or polls until the parse has filled it in.
     */
    private void showCurrentArticle() {
        if (_destroyed) {
            return;
        }
        List<Article> articles = _folio.getArticles();
        // Only the count is compared, so titles are reloaded as the parse adds articles: 3 titles
        // and 5 articles rebuild a list of 5.
        if (_tocAdapter.getCount() != articles.size()) {
            _tocAdapter.clear();
            for (Article article : articles) {
                _tocAdapter.add(article.getTitle());
            }
        }
        // Cleared before the decision, so while polling the frame is empty and invisible.
        clearArticle();
        int index = _navigationController.getCurrentArticleIndex();
        // An index at or past the list size means the parse has not added that article yet; index
        // 4 with 3 articles polls again.
        if (index < articles.size() && articles.get(index).isParsed()) {
            buildArticle(index, articles.get(index));
        }
        else {
            // Runs showCurrentArticle again after the poll delay, which clears and checks anew.
            _threadUtils.postOnUiThread(_showCurrentArticle, PARSE_POLL_MS, true);
        }
    }

    private void buildArticle(final int index, final Article article) {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Showing article %d (%s)", index, article.getId());
        List<IContent> contents = new ArrayList<IContent>();
        for (Tile tile : article.getTiles()) {
            // Tiles for which the factory returns null are skipped.
            IContent content = _contentFactory.contentForTile(article, tile, _activity);
            if (content != null) {
                // A tile at (10,20) sized 300x200 becomes Rect(10,20,310,220), placed with margins
                // 10 and 20 and size 300x200.
                Rect bounds = new Rect(tile.x, tile.y, tile.x + tile.width, tile.y + tile.height);
                _articleView.addView((View) content, _folioViewUtils.layoutParamsFor(bounds));
                contents.add(content);
            }
        }
        // Read once per build; every overlay of this article uses the same orientation.
        Orientation orientation = _deviceUtils.getCurrentOrientation();
        for (Overlay overlay : article.getOverlays()) {
            Rect bounds = _folioViewUtils.boundsFor(overlay, orientation);
            // An overlay with no bounds in this orientation gets no view and no data store.
            IOverlayView view = bounds == null ? null
                    : _overlayFactory.contentForOverlay(_activity, article, overlay, dataStoreFor(article, overlay), orientation);
            if (view != null) {
                _articleView.addView(view.getView(), _folioViewUtils.layoutParamsFor(bounds));
                contents.add(view);
            }
        }
        // Receives every content and overlay view added above; the list may be empty.
        _readyHandler = new ContentReadyHandler(index, contents, this, IContentLifecycle.ReadyState.READY_TO_DISPLAY, _threadUtils);
    }

    private void clearArticle() {
        if (_readyHandler != null) {
            _readyHandler.setEnabled(false);
            _readyHandler = null;
        }
        _articleView.removeAllViews();
        _articleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Keyed as article id, slash, overlay id, e.g. "a1/7", so rebuilding the same article hands
     * each overlay its earlier store.
     */
    private IOverlayDataStore dataStoreFor(final Article article, final Overlay overlay) {
        String key = article.getId() + "/" + overlay.id;
        IOverlayDataStore dataStore = _dataStores.get(key);
        if (dataStore == null) {
            dataStore = new OverlayDataStore();
            _dataStores.put(key, dataStore);
        }
        return dataStore;
    }
}
