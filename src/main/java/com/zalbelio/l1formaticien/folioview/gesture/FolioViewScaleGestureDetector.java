package com.zalbelio.l1formaticien.folioview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Detects two-finger scaling for FolioViewGestureDetector.
 */
public class FolioViewScaleGestureDetector extends ScaleGestureDetector {
    public FolioViewScaleGestureDetector(final Context context, final FolioViewGestureListener listener) {
        super(context, listener);
        // A double-tap-and-drag must stay a double tap, not become a one-finger scale.
        setQuickScaleEnabled(false);
    }
}
