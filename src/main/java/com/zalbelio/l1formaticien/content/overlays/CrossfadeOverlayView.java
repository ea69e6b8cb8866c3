/*
 * Makes CrossfadeView usable as an overlay view: the thumbnail, main and viewport image views, the
 * content type and the fade duration in milliseconds go straight to the superclass, which performs
 * the fade.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;

import com.zalbelio.l1formaticien.content.CrossfadeView;
import com.zalbelio.l1formaticien.content.LoadPriority;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.signal.SignalFactory;

/** An image overlay fading from its thumbnail to its asset (plus the PDF viewport). */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
	/**
	 * The overlay returned by getData; the crossfade itself never reads it.
	 */
	private final Overlay _overlay;

	public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, ImageOverlayView thumbnail, ImageOverlayView overlayView,
			ImageOverlayView viewport, SignalFactory signalFactory, Article article, Overlay overlay, int fadeDurationMs) {
		super(context, contentType, thumbnail, overlayView, viewport, signalFactory, fadeDurationMs);
		_overlay = overlay;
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
