package com.zalbelio.l1formaticien.folioview.controller;

import android.app.ActionBar;
import android.app.Activity;

import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The HUD is the activity's action bar over the content: the folio title, the current article's
 * title and the folio menu. Home leads back to the library.
 */
public class HudViewController {
    private static final long HUD_TIMEOUT_MS = 3000;

    private final ActionBar _actionBar;
    private final Folio _folio;
    private final NavigationController _navigationController;
    private final ThreadUtils _threadUtils;

    private final Runnable _hideHudRunnable = new Runnable() {
        @Override
        public void run() {
            hideHud();
        }
    };

    HudViewController(final Activity activity, final Folio folio, final NavigationController navigationController, final ThreadUtils threadUtils) {
        _actionBar = activity.getActionBar();
        _folio = folio;
        _navigationController = navigationController;
        _threadUtils = threadUtils;
        _actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void hideHud() {
        _actionBar.hide();
    }

    /**
     * Shows the bar with the titles of the folio and of the article now shown.
     */
    public void showHud() {
        _actionBar.setTitle(_folio.getTitle());
        List<Article> articles = _folio.getArticles();
        int index = _navigationController.getCurrentArticleIndex();
        _actionBar.setSubtitle(index < articles.size() ? articles.get(index).getTitle() : null);
        _actionBar.show();
    }

    public boolean hudIsVisible() {
        return _actionBar.isShowing();
    }

    /**
     * Hides the HUD after HUD_TIMEOUT_MS; a new call restarts the delay.
     */
    public void startHudTimer() {
        _threadUtils.postOnUiThread(_hideHudRunnable, HUD_TIMEOUT_MS, true);
    }
}
