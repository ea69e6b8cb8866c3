package com.zalbelio.l1formaticien.folioview.controller;

import android.content.Context;
import android.content.Intent;

import com.zalbelio.l1formaticien.LibraryActivity;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.model.ContentImpl;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.ScrollPosition;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves between the articles of the current folio. The current article index is the folio's scroll
 * position; a jump (table of contents, link) saves the position it leaves, so the reader can go back.
 */
@Singleton
public class NavigationController {
    private final Context _context;
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;
    private final SignalFactory.SignalImpl<Integer> _articleChangedSignal;
    private final Deque<Integer> _savedPositions = new ArrayDeque<Integer>();
    private Folio _folio;

    @Inject
    public NavigationController(final Context context, final SignalFactory signalFactory) {
        _context = context;
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
        _articleChangedSignal = signalFactory.createSignal();
    }

    /**
     * A right-bound folio opened from the beginning starts at its last article, as its parse does.
     */
    public synchronized void setCurrentFolio(final Folio folio) {
        _folio = folio;
        _savedPositions.clear();
        if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING) && folio.isRightBinding() && !folio.getArticles().isEmpty()) {
            setScrollPosition(folio.getArticles().size() - 1);
        }
    }

    public synchronized int getCurrentArticleIndex() {
        return _folio == null ? 0 : _folio.getScrollPosition().getFocusIndex();
    }

    /**
     * Shows the article without saving a position (a swipe). False when there is no such article.
     */
    public boolean moveToArticle(final int articleIndex) {
        synchronized (this) {
            if (_folio == null || articleIndex < 0 || articleIndex >= _folio.getArticles().size()
                    || articleIndex == getCurrentArticleIndex()) {
                return false;
            }
            setScrollPosition(articleIndex);
        }
        _articleChangedSignal.dispatch(articleIndex);
        return true;
    }

    /**
     * Jumps to the article, saving the position it leaves.
     */
    public void navigateTo(final int articleIndex) {
        int leftIndex = getCurrentArticleIndex();
        if (moveToArticle(articleIndex)) {
            synchronized (this) {
                _savedPositions.push(leftIndex);
            }
            _newPositionSavedSignal.dispatch(null);
        }
    }

    public synchronized boolean canGoToPreviousReadingPosition() {
        return !_savedPositions.isEmpty();
    }

    /**
     * Returns to the position the last jump left.
     */
    public void goToLastSavedPosition() {
        Integer index;
        synchronized (this) {
            index = _savedPositions.poll();
        }
        if (index != null) {
            moveToArticle(index);
            _navigatedBackSignal.dispatch(null);
        }
    }

    public void gotoLibrary() {
        Intent intent = new Intent(_context, LibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    /**
     * Dispatches the new article index.
     */
    public Signal<Integer> getArticleChangedSignal() {
        return _articleChangedSignal;
    }

    private void setScrollPosition(final int articleIndex) {
        try {
            // The folio's setters take its own key, held in ContentImpl's private field (as FolioActivity reads it).
            Field keyField = ContentImpl.class.getDeclaredField("modificationKey");
            keyField.setAccessible(true);
            _folio.setScrollPosition((ModificationKey) keyField.get(_folio), new ScrollPosition(articleIndex));
        }
        catch (ReflectiveOperationException e) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, e);
        }
    }
}
