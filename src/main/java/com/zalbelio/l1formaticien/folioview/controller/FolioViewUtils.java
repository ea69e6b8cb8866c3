package com.zalbelio.l1formaticien.folioview.controller;

import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Placement of content in an article page: page coordinates (px) map one to one to the article view.
 */
@Singleton
public class FolioViewUtils {
    @Inject
    public FolioViewUtils() {
    }

    /**
     * The overlay's bounds for the orientation; null when it has none there.
     */
    public Rect boundsFor(final Overlay overlay, final Orientation orientation) {
        return orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
    }

    /**
     * Layout params placing a view at the bounds inside a FrameLayout.
     */
    public FrameLayout.LayoutParams layoutParamsFor(final Rect bounds) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height(), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        return params;
    }
}
