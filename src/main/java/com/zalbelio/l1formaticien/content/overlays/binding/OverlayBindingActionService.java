/*
 * Runs the link action of overlay bindings as one injected singleton. run skips bindings without
 * an action, opens the link directly unless confirmation is requested, and otherwise shows the URI
 * in a dialog whose OK button opens it. openLink shows the page in a WebView dialog over the
 * current activity when the action asks for in-app opening, and otherwise passes the URI to the
 * external intent handler.
 */
package com.zalbelio.l1formaticien.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.OnEventOverlayBinding;
import com.zalbelio.l1formaticien.foliomodel.OpenLinkAction;
import com.zalbelio.l1formaticien.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Runs the actions of overlay bindings. */
@Singleton
public class OverlayBindingActionService {
	private final ExternalIntentHandler _externalIntentHandler;

	@Inject
	public OverlayBindingActionService(ExternalIntentHandler externalIntentHandler) {
		_externalIntentHandler = externalIntentHandler;
	}

	public void run(OnEventOverlayBinding binding) {
		final OpenLinkAction action = binding.action;
		if (action == null) {
			return;
		}
		DpsLog.d(DpsLogCategory.OVERLAYS, "OverlayBindingActionService.run %s %s", binding.type, action.uri);
		// Used here only to host the confirmation dialog; with none, a link needing confirmation
		// is logged and not opened.
		Activity activity = MainApplication.getCurrentActivity();
		if (!action.requestNavigationConfirmation) {
			openLink(action);
		} else if (activity == null) {
			DpsLog.w(DpsLogCategory.OVERLAYS, "No activity to confirm navigation to %s", action.uri);
		} else {
			new AlertDialog.Builder(activity).setMessage(action.uri.toString())
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openLink(action);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	private void openLink(OpenLinkAction action) {
		// Read again at open time rather than passed from run; with no current activity an in-app
		// link goes to the external handler instead.
		Activity activity = MainApplication.getCurrentActivity();
		if (action.openInApplication && activity != null) {
			// The in-app browser: a WebView in a dialog, following links itself.
			WebView webView = new WebView(activity);
			webView.setWebViewClient(new WebViewClient());
			// JavaScript is off by default in a WebView, so pages that need it would not work
			// without this.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(action.uri.toString());
			// OK only closes the dialog, and the WebView with it.
			new AlertDialog.Builder(activity).setView(webView).setPositiveButton(R.string.ok, null).show();
		} else {
			_externalIntentHandler.openUri(action.uri);
		}
	}
}
