package com.zalbelio.l1formaticien.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalbelio.l1formaticien.jsapi.LibraryApiMediator;
import com.zalbelio.l1formaticien.utils.AssetUtils;

/**
 * The entitlement banner above the library covers: a WebView on the banner page shipped in the
 * assets, which talks to the Library API through a LibraryApiMediator.
 */
public class EntitlementBannerView extends WebView {

	public static final String BANNER_URL = "file:///android_asset/" + AssetUtils.BANNER_PAGE;
	/** The name under which the page finds the mediator: LibraryBridge.out(json) */
	public static final String BRIDGE_NAME = "LibraryBridge";

	public EntitlementBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new LibraryApiMediator(this), BRIDGE_NAME);
		loadUrl(BANNER_URL);
	}
}
