/*
 * Checks the JavaScript bridge mediators: pages send JSON events through out, and the mediator
 * answers by loading javascript:bridge.input(...) URLs into the web view. The web view here
 * records those URLs instead of running them. The helpers idle the main looper before reading that
 * record, since responses are posted there. The library bridge is run against the PublisherServer
 * stub through update, sign-in, sign-out and removal. The reading bridge follows FolioViewModel,
 * and the settings test ties the analytics switch to what the stub records.
 */
package com.zalbelio.l1formaticien.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Switch;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.settings.SettingsActivity;
import com.zalbelio.l1formaticien.model.ContentImpl;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;
import stubs.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class JsApiMediatorTest {
	/**
	 * Models are taken from the application's own object graph, so changes made to them here are
	 * the ones the bridge reports.
	 */
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();
	private final List<String> _calls = new ArrayList<String>();
	/**
	 * Records every URL the mediator loads and runs none, so assertions read bridge calls as text.
	 */
	private final WebView _webView = new WebView(MainApplication.getAppContext()) {
		@Override
		public void loadUrl(String url) {
			_calls.add(url);
		}
	};

	/**
	 * Builds {"event":{"type":...}} with rest appended inside the event object, so rest must be
	 * empty or begin with a comma.
	 */
	private static String event(String type, String rest) {
		return "{\"event\":{\"type\":\"" + type + "\"" + rest + "}}";
	}

	/**
	 * One event carrying a single call action aimed at a service, with data inserted as raw JSON.
	 */
	private static String call(String type, String service, String data) {
		return event(type, ",\"actions\":[{\"destination\":\"" + service + "\",\"action\":\"call\",\"data\":" + data + "}]");
	}

	private void ready(JsApiMediator mediator, String readyType) {
		// A JSON array of two events: BridgeInitialized names "bridge" as the page-side object
		// that later calls target, then the ready event gives the version and the page id the
		// mediator keeps.
		mediator.out("[" + event("BridgeInitialized", ",\"bridgeLocation\":\"bridge\"") + ","
				+ event(readyType, ",\"version\":\"2.0\",\"id\":\"page\"") + "]");
	}

	private String lastCall() {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns an empty string, not null, when nothing has been loaded.
		return _calls.isEmpty() ? "" : _calls.get(_calls.size() - 1);
	}

	private boolean called(String... parts) {
		shadowOf(Looper.getMainLooper()).idle();
		for (String url : _calls) {
			// A match must be a call into bridge.input containing every part; with no parts, any
			// bridge call matches.
			boolean all = url.startsWith("javascript:bridge.input(");
			for (String part : parts) {
				all &= url.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 tries 25 ms apart, about five seconds, idling the looper each time; the final
		// assertTrue re-checks so a timeout fails the test.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void libraryBridgeInitializesEveryServiceAndSendsTheirUpdates() throws Exception {
		PublisherServer.ensureStarted();
		JsApiMediator mediator = new LibraryApiMediator(_webView);
		// Malformed JSON is dropped without any call back to the page.
		mediator.out("{not json");
		assertTrue(_calls.isEmpty());

		ready(mediator, "LibraryAPIReady");
		assertEquals("page", mediator.getId());
		String init = lastCall();
		// Initialization is one call ending in the '_initialize' method, listing a path for each
		// of the eight services.
		assertTrue(init.endsWith(",'_initialize')"));
		for (String service : new String[] { "authenticationService", "libraryService", "transactionService",
				"dialogService", "deviceService", "configurationService", "analyticsService", "settingsService" }) {
			assertTrue(service, init.contains("\"path\":\"" + service + "\""));
		}

		mediator.out(call("LibraryAPIActions", "configurationService",
				"{\"method\":\"canOpenURL\",\"url\":\"http://localhost/\",\"callbackId\":\"7\"}"));
		// canOpenURL answers through an '_update' on configurationService carrying the same
		// callbackId, 7, and a urlCanBeOpened field.
		assertTrue(called("\"callbackId\":\"7\"", "\"urlCanBeOpened\"", "\"path\":\"configurationService\"", "'_update'"));

		// A connectivity broadcast makes the device service push its isOnline state.
		MainApplication.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(called("\"path\":\"deviceService\"", "\"isOnline\""));

		final LibraryModel model = _graph.get(LibraryModel.class);
		// Updating the library fetches folios from the stub, and each new folio appears as an add
		// on libraryService.folioMap.
		model.update();
		waitFor(() -> called("\"path\":\"libraryService.folioMap\"", "\"add\"", "Summer Issue"));
		// Sign-in starts only after the update's state-changing operation is cleared.
		waitFor(() -> model.getCurrentStateChangingOperation() == null);
		model.signIn("reader@example.com", "secret");
		waitFor(() -> called("\"path\":\"authenticationService\"", "\"isUserAuthenticated\":true", "reader@example.com"));
		// The authentication update also carries a token as a string.
		assertTrue(called("\"path\":\"authenticationService\"", "\"token\":\""));
		// Signing in refreshes nothing in the folios; signing out clears the "integrator" entitlement
		waitFor(() -> model.getCurrentStateChangingOperation() == null);
		model.signOut();
		waitFor(() -> called("\"path\":\"libraryService.folioMap['summer']\"", "\"entitlementType\""));
		// A folio's own key may remove it from the library
		Folio summer = model.getFolios().get("summer");
		// The folio's private modification key is read by reflection for removeFolios, and the
		// removal is reported as remove with the folio id.
		Field keyField = ContentImpl.class.getDeclaredField("modificationKey");
		keyField.setAccessible(true);
		model.removeFolios((ModificationKey) keyField.get(summer), Collections.singletonList(summer));
		assertTrue(called("\"path\":\"libraryService.folioMap\"", "\"remove\":[\"summer\"]"));
	}

	@Test
	public void readingBridgeFollowsTheCurrentFolio() {
		JsApiMediator mediator = new ReadingApiMediator(_webView);
		ready(mediator, "ReadingAPIReady");
		String init = lastCall();
		// The reading bridge lists four services and none of the library ones.
		for (String service : new String[] { "readingService", "folioDataService", "deviceService", "analyticsService" }) {
			assertTrue(service, init.contains("\"path\":\"" + service + "\""));
		}
		assertFalse(init.contains("libraryService"));

		// Setting the current folio pushes it to readingService as a currentFolio object with its
		// id.
		_graph.get(FolioViewModel.class).setCurrentFolio(new Folio("current"));
		assertTrue(called("\"path\":\"readingService\"", "\"currentFolio\":{", "\"id\":\"current\""));
	}

	@Test
	public void settingsSwitchControlsAnalytics() throws Exception {
		PublisherServer.ensureStarted();
		// A live activity from which the settings screen is started for result; the recorded
		// intent is then used to build SettingsActivity by hand.
		Activity front = Robolectric.buildActivity(Activity.class).setup().get();
		JsApiMediator mediator = new LibraryApiMediator(_webView);
		ready(mediator, "LibraryAPIReady");
		mediator.out(call("LibraryAPIActions", "settingsService", "{\"method\":\"displaySettingsDialog\"}"));
		Intent started = shadowOf(front).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		Switch analytics = (Switch) settings.findViewById(R.id.settings_analytics);
		// Analytics starts enabled, and turning the switch off pushes isEnabled false on
		// settingsService.analytics.
		assertTrue(analytics.isChecked());
		analytics.setChecked(false);
		assertTrue(called("\"path\":\"settingsService.analytics\"", "\"isEnabled\":false"));

		String custom = call("LibraryAPIActions", "analyticsService", "{\"method\":\"trackCustomEvent\",\"event\":"
				+ "{\"analyticsEvent\":\"customEvent3\",\"variables\":{\"productId\":\"spring\",\"customVariable2\":\"x y\"}}}");
		// While analytics is disabled a custom event sends nothing: the stub's record count is
		// unchanged after 200 ms.
		int before = PublisherServer.recordedAnalytics().size();
		mediator.out(custom);
		Thread.sleep(200);
		assertEquals(before, PublisherServer.recordedAnalytics().size());

		analytics.setChecked(true);
		mediator.out(custom);
		// Once enabled, the event reaches the stub as form fields: customEvent3 becomes
		// CUSTOM_EVENT3 and the space in "x y" is encoded as +.
		waitFor(() -> PublisherServer.recordedAnalytics().contains("event=CUSTOM_EVENT3&productId=spring&customVariable2=x+y"));
		// A purchase maps entitlementCategory subscription to purchaseType SUBSCRIPTION and keeps
		// productId and purchasePrice.
		mediator.out(call("LibraryAPIActions", "analyticsService", "{\"method\":\"trackPurchaseComplete\",\"event\":"
				+ "{\"variables\":{\"entitlementCategory\":\"subscription\",\"productId\":\"summer\",\"purchasePrice\":\"2\"}}}"));
		waitFor(() -> PublisherServer.recordedAnalytics().contains(
				"event=FOLIO_PURCHASE_COMPLETE&purchaseType=SUBSCRIPTION&productId=summer&purchasePrice=2"));
	}
}
