/*
 * Drives the library screen's entitlement banner end to end under Robolectric, against the local
 * publisher stub server. The banner is a web view, and the test plays its page's side of the
 * JavaScript bridge by passing JSON event strings to the interface the banner exposes. It then
 * fills in and confirms the sign-in dialog that the page's action opens. Finally it checks that
 * the banner follows the shared library model's signed-in state.
 */
package com.zalbelio.l1formaticien.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalbelio.l1formaticien.LibraryActivity;
import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.jsapi.LibraryApiMediator;
import com.zalbelio.l1formaticien.library.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class EntitlementBannerTest {

	/**
	 * Polls up to 200 times with a 50 ms sleep, which is about ten seconds. It idles the main
	 * looper after each sleep so that posted callbacks can run. The last call is asserted, so a
	 * condition that is still false at the limit fails the test instead of returning quietly.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void bannerPageSignsInAndHidesForSignedInUser() throws Exception {
		PublisherServer.ensureStarted();
		final LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		EntitlementBannerView banner = (EntitlementBannerView) activity.findViewById(R.id.entitlement_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ShadowWebView web = shadowOf(banner);
		assertEquals(EntitlementBannerView.BANNER_URL, web.getLastLoadedUrl());

		// Launching the activity starts a feed update as the model's state-changing operation. The
		// test waits for that operation to clear before the page asks for sign-in.
		waitFor(() -> model.getCurrentStateChangingOperation() == null); // the feed update
		// What the page sends: the bridge, the API ready (answered with the services' state), sign in
		LibraryApiMediator bridge = (LibraryApiMediator) web.getJavascriptInterface(EntitlementBannerView.BRIDGE_NAME);
		bridge.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"window.banner\"}},"
				+ "{\"event\":{\"type\":\"LibraryAPIReady\",\"version\":\"2.0\",\"id\":\"b\"}}]");
		shadowOf(Looper.getMainLooper()).idle();
		// The bridge answers by loading a javascript: URL that calls input on the location the
		// page announced in BridgeInitialized. Its payload carries the services' state, in which
		// no user is signed in yet.
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.banner.input("));
		assertTrue(web.getLastLoadedUrl().contains("\"isUserAuthenticated\":false"));

		bridge.out("{\"event\":{\"type\":\"LibraryAPIActions\",\"actions\":[{\"destination\":\"authenticationService\","
				+ "\"action\":\"call\",\"data\":{\"method\":\"displaySignIn\"}}]}}");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view holds one group whose first two children are the user-name
		// field and then the password field. Pressing the positive button submits them.
		ViewGroup inputs = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((EditText) inputs.getChildAt(0)).setText("reader@example.com");
		((EditText) inputs.getChildAt(1)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// AutoHideEntitlementBanner: gone while signed in, back after signing out
		waitFor(() -> model.isSignedIn() && banner.getVisibility() == View.GONE);
		// Visibility has to follow the model both ways, so each wait checks the model state and
		// the view together.
		model.signOut();
		waitFor(() -> !model.isSignedIn() && banner.getVisibility() == View.VISIBLE);
	}
}
