/*
 * Shows an HTML asset in a WebView with JavaScript and file access on, loading the asset uri plus
 * "#" and the anchor when one is given. When the trusted flag is set, a ReadingApiMediator is
 * exposed to the page under BRIDGE_NAME. The lifecycle moves to LOADING before the load starts and
 * to READY_TO_DISPLAY in onPageFinished. While attached, the view listens to the activity
 * lifecycle service so the WebView pauses and resumes with the activity.
 */
package com.zalbelio.l1formaticien.content;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.HtmlAsset;
import com.zalbelio.l1formaticien.jsapi.ReadingApiMediator;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;

/**
 * HTML content: a WebView on the asset (at the named anchor, when given). Trusted content gets the
 * Reading API, which the page calls as ReadingBridge.out(json). Ready once the page has loaded.
 */
public class HtmlAssetView extends WebView implements IContent {
    public static final String BRIDGE_NAME = "ReadingBridge";

    private final ContentLifecycle _lifecycle;
    private final ActivityLifecycleService _activityLifecycleService;
    /**
     * Kept in fields so the same handler objects are added on attach and removed on detach. New
     * lambdas created at removal would be different objects and would not match the ones added.
     */
    private final Signal.Handler<Activity> _pausedHandler = activity -> onPause();
    private final Signal.Handler<Activity> _resumedHandler = activity -> onResume();

    public HtmlAssetView(Context context, HtmlAsset asset, LoadPriority.ContentType contentType, String namedAnchor, boolean trusted,
            SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
        super(context);
        _lifecycle = new ContentLifecycle(this, signalFactory);
        _activityLifecycleService = activityLifecycleService;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        if (trusted) {
            addJavascriptInterface(new ReadingApiMediator(this), BRIDGE_NAME);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DpsLog.v(DpsLogCategory.HTML, "HtmlAssetView loaded %s", url);
                // The only place the view becomes ready; a load that never finishes leaves it in
                // LOADING.
                _lifecycle.setReadyState(ReadyState.READY_TO_DISPLAY);
            }
        });
        // Set before loadUrl, so LOADING is in place before any finish callback for this load can
        // run.
        _lifecycle.setReadyState(ReadyState.LOADING);
        // For example, anchor "sec2" on a uri ending in page.html loads page.html#sec2. A null
        // anchor loads the uri unchanged.
        loadUrl(namedAnchor == null ? asset.uri.toString() : asset.uri + "#" + namedAnchor);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    /** While attached, the page pauses and resumes with the activity. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        _activityLifecycleService.getPausedSignal().add(_pausedHandler);
        _activityLifecycleService.getResumedSignal().add(_resumedHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, so a detached view no longer gets paused or resumed with the
        // activity.
        _activityLifecycleService.getPausedSignal().remove(_pausedHandler);
        _activityLifecycleService.getResumedSignal().remove(_resumedHandler);
        super.onDetachedFromWindow();
    }
}
