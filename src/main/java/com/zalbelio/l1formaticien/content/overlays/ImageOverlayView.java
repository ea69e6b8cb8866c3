/*
 * Turns an AssetView, which renders the given asset with the given renderer at the given load
 * priority, into an overlay view that also reports the overlay it belongs to.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;

import com.zalbelio.l1formaticien.content.AssetView;
import com.zalbelio.l1formaticien.content.LoadPriority;
import com.zalbelio.l1formaticien.content.Renderer;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;

/** One rendered asset of an image overlay. */
public class ImageOverlayView extends AssetView implements IOverlayView {
	private final Overlay _overlay;

	public ImageOverlayView(Context context, Article article, Overlay overlay, Asset asset, Orientation orientation, Renderer renderer,
			LoadPriority.ContentType contentType, SignalFactory signalFactory, boolean doCaching) {
		super(context, asset, renderer, contentType, signalFactory);
		_overlay = overlay;
		// With caching on, Android keeps a bitmap of the drawn view to redraw from; false keeps no
		// such bitmap.
		setDrawingCacheEnabled(doCaching);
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
