/*
 * Turns a folio overlay model into the view that displays it, choosing the view class by the
 * overlay's runtime type and handing each view the injected services it needs. An image overlay
 * can become a crossfade of thumbnail, main and PDF viewport views. A hyperlink overlay is
 * rewritten as a button overlay with a click-bound open-link action and then built on the button
 * path. Multi-state overlays and their state views receive this factory itself, and package
 * helpers supply the audio notification layout and builder. Every method reads the injected
 * fields, so none may be called before the injector has filled them.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.analytics.overlays.OverlayTracker;
import com.zalbelio.l1formaticien.content.LoadPriority;
import com.zalbelio.l1formaticien.content.MediaPlaybackManager;
import com.zalbelio.l1formaticien.content.RendererFactory;
import com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService;
import com.zalbelio.l1formaticien.content.overlays.web.WebOverlayView;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.AudioOverlay;
import com.zalbelio.l1formaticien.foliomodel.ButtonOverlay;
import com.zalbelio.l1formaticien.foliomodel.Dimension;
import com.zalbelio.l1formaticien.foliomodel.HyperlinkOverlay;
import com.zalbelio.l1formaticien.foliomodel.ImageOverlay;
import com.zalbelio.l1formaticien.foliomodel.ImagePanOverlay;
import com.zalbelio.l1formaticien.foliomodel.ImageSequenceOverlay;
import com.zalbelio.l1formaticien.foliomodel.MultiStateOverlay;
import com.zalbelio.l1formaticien.foliomodel.OnEventOverlayBinding;
import com.zalbelio.l1formaticien.foliomodel.OpenLinkAction;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.PdfAsset;
import com.zalbelio.l1formaticien.foliomodel.RasterAsset;
import com.zalbelio.l1formaticien.foliomodel.ScrollableFrameOverlay;
import com.zalbelio.l1formaticien.foliomodel.VideoOverlay;
import com.zalbelio.l1formaticien.foliomodel.WebviewOverlay;
import com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.folioview.model.VideoOverlayViewModel;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.instantviewing.InstantViewingUtils;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.pdf.PdfManager;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;
import com.zalbelio.l1formaticien.utils.BitmapUtils;
import com.zalbelio.l1formaticien.utils.MediaUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance is shared across the graph. The fields are package-private and not final so the
 * injector in this package can assign them after construction.
 */
@Singleton
public class OverlayFactory
{
	/*
	 * Dependencies (fields injected by dagger):
	 */
	@Inject
	RendererFactory _rendererFactory;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	BitmapFactory _bitmapFactory;
	@Inject
	PdfManager _pdfManager;
	@Inject
	FolioViewModel _folioViewModel;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	SignalFactory _signalFactory;
	@Inject
	ActivityLifecycleService _activityLifecycleService;
	@Inject
	OverlayBindingActionService _bindingService;
	@Inject
	BitmapUtils _bitmapUtils;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	MediaPlaybackManager _mediaManager;
	@Inject
	MediaUtils _mediaUtils;
	@Inject
	InstantViewingUtils _instantViewingUtils;

	/**
	 * The injector calls this no-arg constructor and then sets the fields, so nothing here may use
	 * them.
	 */
	public OverlayFactory()
	{
	}

	/*
	 * Public methods:
	 */

	public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation)
	{
		// The first matching instanceof test decides the view. A null overlay or a type that
		// matches no branch leaves content null, and the image and hyperlink branches can also
		// return null, so callers must handle a null result.
		IOverlayView content = null;
		if (overlay instanceof ImageOverlay)
		{
			content = contentForImageOverlay(context, article, (ImageOverlay) overlay, orientation);
		}
		else if (overlay instanceof HyperlinkOverlay)
		{
			content = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay) overlay, dataStore, orientation);
		}
		else if (overlay instanceof MultiStateOverlay)
		{
			content = contentForContainerOverlay(context, article, (MultiStateOverlay) overlay, dataStore, orientation);
		}
		else if (overlay instanceof ButtonOverlay)
		{
			content = contentForButtonOverlay(context, article, (ButtonOverlay) overlay, dataStore, orientation);
		}
		else if (overlay instanceof WebviewOverlay)
		{
			content = new WebOverlayView(context, article, (WebviewOverlay) overlay, dataStore, _activityLifecycleService, _signalFactory);
		}
		else if (overlay instanceof VideoOverlay)
		{
			// Video overlays are built from the view model held by the folio view model rather
			// than from the overlay itself. The cast assumes getOverlay returns a
			// VideoOverlayViewModel for a video overlay and throws ClassCastException otherwise.
			VideoOverlayViewModel viewModel = (VideoOverlayViewModel) _folioViewModel.getOverlay(overlay, article);
			content = new VideoOverlayView(context, article, viewModel, orientation, _bindingService, _activityLifecycleService, _signalFactory);
		}
		else if (overlay instanceof ScrollableFrameOverlay)
		{
			content = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay) overlay, orientation, _signalFactory);
		}
		else if (overlay instanceof ImageSequenceOverlay)
		{
			content = new ImageSequenceOverlayView(article, (ImageSequenceOverlay) overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
		}
		else if (overlay instanceof ImagePanOverlay)
		{
			content = new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, orientation, _signalFactory);
		}
		else if (overlay instanceof AudioOverlay)
		{
			content = new AudioOverlayView(context, article, (AudioOverlay) overlay, orientation, _bindingService, _executor, _activityLifecycleService,
					_threadUtils, _mediaUtils, _mediaManager, _instantViewingUtils, _bitmapFactory, _bitmapUtils, _signalFactory);
		}
		return content;
	}

	/*
	 * Package methods:
	 */

	StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker overlayTracker)
	{
		// The state view receives this factory and the caller's overlay tracker alongside the
		// shared services.
		return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, overlayTracker, _signalFactory);
	}

	/* package */RemoteViews getViewForAudioNotification()
	{
		// Uses the application context's package name rather than a caller's context, so the
		// layout is resolved from the app package wherever this is called.
		return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
	}

	/* package */NotificationCompat.Builder getBuilderForAudioNotification(Context context)
	{
		// Returns a fresh builder on each call, bound to the given context.
		return new NotificationCompat.Builder(context);
	}

	/*
	 * Private methods:
	 */

	private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation)
	{
		IOverlayView content = null;
		Asset asset = null;
		Asset pdfThumbnail = null;
		// Any orientation other than PORTRAIT, null included, selects the landscape asset and
		// thumbnail.
		if (orientation == Orientation.PORTRAIT)
		{
			asset = overlay.portraitAsset;
			pdfThumbnail = overlay.portraitPdfThumbnail;
		}
		else
		{
			asset = overlay.landscapeAsset;
			pdfThumbnail = overlay.landscapePdfThumbnail;
		}
		// When there is no asset for this orientation, only a warning is logged and null is
		// returned. A missing thumbnail alone is not an error.
		if (asset == null)
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset" + " is NULL for %s", orientation);
		}
		else
		{
			/* Caching is disabled for PDF assets. */
			boolean doCaching = true;
			// doCaching is passed unchanged to every view built below, so all three views of a PDF
			// asset skip caching.
			if (asset instanceof PdfAsset)
			{
				doCaching = false;
			}

			/* First create the thumbnail overlay view. */
			ImageOverlayView thumbnailView = null;
			// The thumbnail view exists only when the overlay has a PDF thumbnail for this
			// orientation, whatever the main asset type, and it loads with the OVERLAY_BACKGROUND
			// content type.
			if (pdfThumbnail != null)
			{
				// For a PDF asset, the thumbnail is rendered from its own asset. Otherwise the
				// view shows pdfThumbnail but draws it through the main asset's renderer.
				thumbnailView = new ImageOverlayView(context, article, overlay, pdfThumbnail, orientation,
						asset instanceof PdfAsset ? _rendererFactory.rendererForAsset(article, pdfThumbnail) : _rendererFactory.rendererForAsset(article, asset),
						LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, doCaching);
			}

			/* Now create the overlay view. */
			ImageOverlayView overlayView = new ImageOverlayView(context, article, overlay, asset, orientation,
					asset instanceof PdfAsset ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, false)
							: _rendererFactory.rendererForAsset(article, asset),
					LoadPriority.ContentType.OVERLAY, _signalFactory, doCaching);

			ImageOverlayView viewportView = null;
			// Only PDF assets get a viewport view. Its renderer differs from the main view's only
			// in the last flag passed to rendererForPdfAsset.
			if (asset instanceof PdfAsset)
			{
				/* Create an ImageOverlayView for the viewport. */
				viewportView = new ImageOverlayView(context, article, overlay, asset, orientation,
						_rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT,
						_signalFactory, doCaching);
			}
			// A raster asset without a thumbnail gives the bare overlay view. A PDF asset without
			// a thumbnail gives a crossfade of a null thumbnail, the main view and the viewport
			// view. Any thumbnail also forces the crossfade.
			if (viewportView != null || thumbnailView != null)
			{
				content = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, thumbnailView, overlayView, viewportView, _signalFactory, article,
						overlay, -1);
			}
			else
			{
				content = overlayView;
			}

			// The description is set on whichever view is returned, the crossfade wrapper or the
			// plain view, so automation sees the outer view.
			if (overlay.contentDescriptionForAutomation != null)
			{
				content.getView().setContentDescription(overlay.contentDescriptionForAutomation);
			}
		}
		return content;
	}

	private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore,
			Orientation orientation)
	{
		// Only the current orientation's bounds are checked, so no view is made when they are
		// missing, even if the other orientation has bounds.
		Rect bounds = null;
		if (orientation == Orientation.PORTRAIT)
		{
			bounds = overlay.portraitBounds;
		}
		else
		{
			bounds = overlay.landscapeBounds;
		}
		if (bounds == null)
		{
			return null;
		}

		// The synthetic button keeps the hyperlink's id and both sets of bounds, so it lays out
		// like the hyperlink in either orientation.
		ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
		buttonOverlay.portraitBounds = overlay.portraitBounds;
		buttonOverlay.landscapeBounds = overlay.landscapeBounds;
		buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

		// A single CLICK binding carries the link action, so a tap opens the URI with the
		// hyperlink's confirmation and open-in-app settings.
		OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
		binding.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
		buttonOverlay.bindings.add(binding);

		if (overlay.upStateAssetUri != null)
		{
			// The state images are sized from the current orientation's bounds but assigned to
			// both orientations, so for bounds (10, 20, 110, 70) each asset gets Dimension(100,
			// 50). A null URI leaves that state without an asset.
			buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = new RasterAsset(overlay.upStateAssetUri, new Dimension(
					bounds.width(), bounds.height()));
		}
		if (overlay.downStateAssetUri != null)
		{
			buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = new RasterAsset(overlay.downStateAssetUri, new Dimension(
					bounds.width(), bounds.height()));
		}

		// contentForButtonOverlay always constructs a view, so buttonView is never null when the
		// tracker is called below.
		ButtonOverlayView buttonView = contentForButtonOverlay(context, article, buttonOverlay, dataStore, orientation);

		/* Disable the button view's own tracking. */
		buttonView.getTracker().setOwnTrackingEnabled(false);

		return buttonView;
	}

	private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore,
			Orientation orientation)
	{
		// Shared by button overlays and converted hyperlinks, so a change to these arguments
		// affects both kinds of view.
		return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils,
				_bitmapUtils);
	}

	private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay,
			IOverlayDataStore dataStore, Orientation orientation)
	{
		// Each multi-state view gets its own new slideshow task factory, plus this overlay factory
		// and the shared services.
		return new MultiStateOverlayView(article, overlay, dataStore, context, orientation, this, _activityLifecycleService,
				new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
	}
}
