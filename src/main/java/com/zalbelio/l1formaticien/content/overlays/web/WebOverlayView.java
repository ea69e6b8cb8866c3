/*
 * Shows a web overlay by loading its url into this WebView, which is itself the overlay's view.
 * The constructor turns on JavaScript and file access and exposes a ReadingApiMediator to page
 * scripts. It then moves the ContentLifecycle to LOADING and starts the load, and the
 * WebViewClient moves it to READY_TO_DISPLAY when a page finishes.
 */
package com.zalbelio.l1formaticien.content.overlays.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbelio.l1formaticien.content.HtmlAssetView;
import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.content.overlays.IOverlayDataStore;
import com.zalbelio.l1formaticien.content.overlays.IOverlayView;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.WebviewOverlay;
import com.zalbelio.l1formaticien.jsapi.ReadingApiMediator;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;

/** A WebView on the overlay's url with the Reading API attached; ready once the page has loaded. */
public class WebOverlayView extends WebView implements IOverlayView {
	private final WebviewOverlay _overlay;
	private final ContentLifecycle _lifecycle;

	public WebOverlayView(Context context, Article article, WebviewOverlay overlay, IOverlayDataStore dataStore,
			ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
		super(context);
		_overlay = overlay;
		// Created before the WebViewClient below, whose callback writes to it.
		_lifecycle = new ContentLifecycle(this, signalFactory);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		// The mediator is given this view, and page scripts reach it as a global object named by
		// the bridge constant.
		addJavascriptInterface(new ReadingApiMediator(this), HtmlAssetView.BRIDGE_NAME);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page load, so later navigations inside the view set this
				// state again.
				_lifecycle.setReadyState(ReadyState.READY_TO_DISPLAY);
			}
		});
		// Set before loadUrl so that LOADING is in place before the load can finish and report
		// ready.
		_lifecycle.setReadyState(ReadyState.LOADING);
		loadUrl(overlay.url.toString());
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycle;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}
}
