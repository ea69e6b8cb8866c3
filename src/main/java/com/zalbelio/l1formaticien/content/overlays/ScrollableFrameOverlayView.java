/*
 * Scrolls an overlay image vertically: the ImageView, chosen by orientation and set by URI at
 * once, fills the scroll view's width and takes its height from the image, so a tall image yields
 * a scroll range. The image is set in the constructor, so the view reports ready there.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.ScrollableFrameOverlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;

/** Scrolls the overlay's image (as wide as the bounds, taller than them) vertically. */
public class ScrollableFrameOverlayView extends ScrollView implements IOverlayView {
	private final ScrollableFrameOverlay _overlay;
	private final ContentLifecycle _lifecycle;

	public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation,
			SignalFactory signalFactory) {
		super(context);
		_overlay = overlay;
		_lifecycle = new ContentLifecycle(this, signalFactory);
		ImageView image = new ImageView(context);
		// Lets the ImageView's height follow the image's aspect ratio at the full width; e.g. a
		// 1000 x 3000 image shown 500 px wide is 1500 px tall.
		image.setAdjustViewBounds(true);
		Asset asset = orientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset;
		// Without an asset the view stays empty but is still marked ready.
		if (asset != null) {
			image.setImageURI(asset.uri);
		}
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_lifecycle.setReadyState(ReadyState.READY_TO_DISPLAY);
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
