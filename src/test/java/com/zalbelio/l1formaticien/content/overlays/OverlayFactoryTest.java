/*
 * Checks the OverlayFactory from the application graph. It covers which view each overlay type and
 * orientation yields, and how a hyperlink becomes a click-bound button that opens the link without
 * counting a tap. It also covers how a multi-state overlay cycles through its states and keeps the
 * current one in the shared OverlayDataStore, and how an audio overlay posts and clears a
 * notification. Overlays get portrait bounds only, so a landscape request for an overlay with no
 * landscape data gives null. Robolectric shadows stand in for the package manager, the
 * notification manager and the media player.
 */
package com.zalbelio.l1formaticien.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.foliomodel.*;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OverlayFactoryTest {
	private final Application _app = RuntimeEnvironment.getApplication();
	private final Article _article = new Article("a1", "Article", Uri.parse("file:///folio/a1/"));
	/**
	 * Shared by every view built in a test, which is how a multi-state overlay's state survives a
	 * rebuild.
	 */
	private final OverlayDataStore _store = new OverlayDataStore();
	private OverlayFactory _factory;

	@Before
	public void setUp() {
		_factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
	}

	/**
	 * Sets only portrait bounds, from (10,10) to (110,60), so 100 by 50, and returns the same
	 * overlay for chaining.
	 */
	private static <T extends Overlay> T placed(T overlay) {
		overlay.portraitBounds = new Rect(10, 10, 110, 60);
		return overlay;
	}

	private static Asset png(String name) {
		// Declares a 100 by 50 raster under the article's folder; no file is read at creation.
		return new RasterAsset(Uri.parse("file:///folio/a1/" + name), new Dimension(100, 50));
	}

	private IOverlayView content(Overlay overlay, Orientation orientation) {
		return _factory.contentForOverlay(_app, _article, overlay, _store, orientation);
	}

	@Test
	public void eachOverlayTypeGetsItsView() {
		ImageOverlay image = placed(new ImageOverlay("image"));
		image.portraitAsset = png("i.png");
		assertTrue(content(image, Orientation.PORTRAIT) instanceof ImageOverlayView);
		// Adding a PDF thumbnail to the same overlay switches it from a plain image view to a
		// crossfade view.
		image.portraitPdfThumbnail = png("t.png");
		assertTrue(content(image, Orientation.PORTRAIT) instanceof CrossfadeOverlayView);
		ImageOverlay pdf = placed(new ImageOverlay("pdf"));
		pdf.portraitAsset = new PdfAsset(Uri.parse("file:///folio/a1/p.pdf"));
		// A PDF asset alone also gets a crossfade view.
		assertTrue(content(pdf, Orientation.PORTRAIT) instanceof CrossfadeOverlayView);

		assertTrue(content(placed(new ButtonOverlay("button")), Orientation.PORTRAIT) instanceof ButtonOverlayView);
		WebviewOverlay web = placed(new WebviewOverlay("web"));
		web.url = Uri.parse("http://localhost:8765/page.html");
		assertTrue(content(web, Orientation.PORTRAIT) instanceof com.zalbelio.l1formaticien.content.overlays.web.WebOverlayView);
		VideoOverlay video = placed(new VideoOverlay("video"));
		video.videoUri = Uri.parse("file:///folio/a1/v.mp4");
		assertTrue(content(video, Orientation.PORTRAIT) instanceof VideoOverlayView);
		ScrollableFrameOverlay frame = placed(new ScrollableFrameOverlay("frame"));
		assertTrue(content(frame, Orientation.PORTRAIT) instanceof ScrollableFrameOverlayView);
		ImageSequenceOverlay sequence = placed(new ImageSequenceOverlay("sequence"));
		sequence.frames.add(png("f1.png"));
		assertTrue(content(sequence, Orientation.PORTRAIT) instanceof ImageSequenceOverlayView);
		assertTrue(content(placed(new ImagePanOverlay("pan")), Orientation.PORTRAIT) instanceof ImagePanOverlayView);
		assertTrue(content(placed(new AudioOverlay("audio")), Orientation.PORTRAIT) instanceof AudioOverlayView);

		// Nothing for the orientation: no landscape asset, no landscape bounds.
		assertNull(content(image, Orientation.LANDSCAPE));
		// A hyperlink with no landscape bounds gives no landscape view.
		assertNull(content(placed(new HyperlinkOverlay("link")), Orientation.LANDSCAPE));
	}

	@Test
	public void hyperlinkClickOpensTheLinkUntracked() {
		Uri uri = Uri.parse("http://localhost:8765/more");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.name = "Browser";
		browser.activityInfo.applicationInfo = new ApplicationInfo();
		browser.activityInfo.applicationInfo.packageName = "browser";
		// Registers a matching activity for the VIEW intent, so the click resolves to a browser.
		shadowOf(_app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), browser);
		HyperlinkOverlay link = placed(new HyperlinkOverlay("link"));
		link.uri = uri;
		link.contentDescriptionForAutomation = "More";

		ButtonOverlayView button = (ButtonOverlayView) content(link, Orientation.PORTRAIT);
		assertEquals("More", button.getContentDescription());
		ButtonOverlay data = (ButtonOverlay) button.getData();
		// The hyperlink is turned into a ButtonOverlay with exactly one CLICK binding.
		assertEquals(1, data.bindings.size());
		assertEquals(OnEventOverlayBinding.Type.CLICK, data.bindings.get(0).type);
		button.performClick();

		// The link starts its activity from the application context, so the intent is recorded on
		// the application.
		Intent started = shadowOf(_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getData());
		// The link's click is not counted, while a plain button's click adds one tap to its
		// tracker.
		assertEquals(0, button.getTracker().getTapCount());
		ButtonOverlayView plain = (ButtonOverlayView) content(placed(new ButtonOverlay("b")), Orientation.PORTRAIT);
		plain.performClick();
		assertEquals(1, plain.getTracker().getTapCount());
	}

	@Test
	public void multiStateTapAdvancesAndIsRemembered() {
		MultiStateOverlay overlay = placed(new MultiStateOverlay("ms"));
		for (String id : new String[] { "s1", "s2" }) {
			MultiStateOverlay.State state = new MultiStateOverlay.State(id);
			state.portraitAsset = png(id + ".png");
			overlay.states.add(state);
		}
		MultiStateOverlayView view = (MultiStateOverlayView) content(overlay, Orientation.PORTRAIT);
		assertEquals(2, view.getChildCount());
		assertTrue(view.getChildAt(0) instanceof StateView && view.getChildAt(1) instanceof StateView);
		// Building the view stores the first state, s1, under the overlay's id.
		assertEquals("s1", _store.get("ms"));
		// A tap advances to s2, records it in the store and shows only s2's view.
		view.performClick();
		assertEquals("s2", _store.get("ms"));
		assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());

		// A view rebuilt from the same store starts on the stored s2, and with two states the next
		// tap wraps back to s1.
		MultiStateOverlayView again = (MultiStateOverlayView) content(overlay, Orientation.PORTRAIT);
		assertEquals(View.VISIBLE, again.getChildAt(1).getVisibility());
		again.performClick();
		assertEquals("s1", _store.get("ms"));
	}

	@Test
	public void audioShowsItsNotificationWhilePlaying() {
		// Every media source reports a 1000 ms duration and no preparation delay, so playback can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioOverlay audio = placed(new AudioOverlay("audio"));
		audio.audioUri = Uri.parse("file:///folio/a1/song.mp3");
		audio.title = "Song";
		View view = content(audio, Orientation.PORTRAIT).getView();
		NotificationManager manager = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);

		// The first click starts playback and posts one notification built from the
		// audio_notification layout, and the second click stops playback and clears it.
		view.performClick();
		assertEquals(1, shadowOf(manager).size());
		assertEquals(R.layout.audio_notification, shadowOf(manager).getAllNotifications().get(0).contentView.getLayoutId());
		view.performClick();
		assertEquals(0, shadowOf(manager).size());
	}
}
