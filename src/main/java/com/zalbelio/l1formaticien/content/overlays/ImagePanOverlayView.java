/*
 * Lets the user pan an overlay image both ways by putting an ImageView inside a vertical
 * ScrollView inside this horizontal scroll view. The image, chosen by orientation, is set by URI
 * in the constructor, so the view reports ready there, before any handler can have been added by
 * its callers.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.ImagePanOverlay;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;

/** Pans an image larger than the bounds: a vertical scroll view inside a horizontal one. */
public class ImagePanOverlayView extends HorizontalScrollView implements IOverlayView {
	private final ImagePanOverlay _overlay;
	private final ContentLifecycle _lifecycle;

	public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory signalFactory) {
		super(context);
		_overlay = overlay;
		_lifecycle = new ContentLifecycle(this, signalFactory);
		ImageView image = new ImageView(context);
		// Any orientation other than PORTRAIT takes the landscape asset.
		Asset asset = orientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset;
		// Without an asset for this orientation the ImageView stays empty, yet the view still
		// becomes ready.
		if (asset != null) {
			image.setImageURI(asset.uri);
		}
		ScrollView vertical = new ScrollView(context);
		vertical.addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// WRAP_CONTENT width lets the inner scroll view grow as wide as the image, which gives the
		// horizontal scroll range; MATCH_PARENT height leaves vertical scrolling to the inner
		// view.
		addView(vertical, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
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
