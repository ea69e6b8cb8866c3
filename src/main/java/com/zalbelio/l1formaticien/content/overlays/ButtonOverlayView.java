/*
 * Builds a button overlay from up to two stacked asset views chosen by orientation. The normal
 * view is added first and the down view over it, hidden until setPressed shows it during a press.
 * This view's ready state copies the normal view's through a ready handler, and a tap records the
 * tap on the tracker and then runs each CLICK binding, in list order, through the binding service.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalbelio.l1formaticien.analytics.overlays.OverlayTracker;
import com.zalbelio.l1formaticien.content.AssetView;
import com.zalbelio.l1formaticien.content.LoadPriority;
import com.zalbelio.l1formaticien.content.RendererFactory;
import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.ButtonOverlay;
import com.zalbelio.l1formaticien.foliomodel.OnEventOverlayBinding;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.BitmapUtils;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

/**
 * Shows the normal asset, the down asset while pressed; a tap runs the CLICK bindings. Ready with
 * its normal asset (at once without one).
 */
public class ButtonOverlayView extends FrameLayout implements IOverlayView {
	private final ButtonOverlay _overlay;
	private final OverlayBindingActionService _bindingService;
	private final OverlayTracker _tracker;
	private final ContentLifecycle _lifecycle;
	private final AssetView _downView;

	public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
			OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
			BitmapUtils bitmapUtils) {
		super(context);
		_overlay = overlay;
		_bindingService = bindingService;
		_tracker = new OverlayTracker(overlay.id);
		_lifecycle = new ContentLifecycle(this, signalFactory);
		setContentDescription(overlay.contentDescriptionForAutomation);
		// Any orientation other than PORTRAIT takes the landscape assets.
		boolean portrait = orientation == Orientation.PORTRAIT;
		AssetView normalView = addAssetView(article, portrait ? overlay.portraitNormalAsset : overlay.landscapeNormalAsset, rendererFactory, signalFactory);
		// Added after the normal view, so when visible it is drawn over it; both fill the button.
		_downView = addAssetView(article, portrait ? overlay.portraitDownAsset : overlay.landscapeDownAsset, rendererFactory, signalFactory);
		if (_downView != null) {
			_downView.setVisibility(INVISIBLE);
		}
		// Without a normal asset the button is ready at once; the down view's readiness is never
		// consulted.
		if (normalView == null) {
			_lifecycle.setReadyState(ReadyState.READY_TO_DISPLAY);
		} else {
			// The handler copies whatever state the normal view reports, so readiness can fall as
			// well as rise.
			normalView.getLifecycleDelegate().addReadyToDisplayHandler(
					content -> _lifecycle.setReadyState(content.getLifecycleDelegate().getReadyState()));
		}
		setOnClickListener(v -> onTap());
	}

	public OverlayTracker getTracker() {
		return _tracker;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (_downView != null) {
			// Android calls setPressed as a touch starts and ends, so the down asset shows only
			// while the finger is down.
			_downView.setVisibility(pressed ? VISIBLE : INVISIBLE);
		}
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

	private void onTap() {
		_tracker.trackTap();
		for (OnEventOverlayBinding binding : _overlay.bindings) {
			if (binding.type == OnEventOverlayBinding.Type.CLICK) {
				_bindingService.run(binding);
			}
		}
	}

	/**
	 * Returns null for a missing asset so callers skip that layer; each asset gets its renderer
	 * from the renderer factory and the OVERLAY load priority.
	 */
	private AssetView addAssetView(Article article, Asset asset, RendererFactory rendererFactory, SignalFactory signalFactory) {
		if (asset == null) {
			return null;
		}
		AssetView view = new AssetView(getContext(), asset, rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY, signalFactory);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}
}
