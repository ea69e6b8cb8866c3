/*
 * Stacks up to three asset views in one FrameLayout, where later children draw on top: viewport
 * over foreground over background. Its ready state mirrors the leading view, which is the
 * background, or the foreground when there is none. The foreground starts transparent and fades in
 * when its ready handler fires. The foreground is dereferenced unconditionally, so it must not be
 * null.
 */
package com.zalbelio.l1formaticien.content;

import android.content.Context;
import android.widget.FrameLayout;

import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.signal.SignalFactory;

/**
 * Stacks background, foreground and viewport (background and viewport may be null). Takes the ready state of the
 * background (of the foreground without one) and fades the foreground in once it is ready.
 */
public class CrossfadeView extends FrameLayout implements IContent {
    private static final int DEFAULT_FADE_DURATION_MS = 300;

    protected final AssetView _foreground;
    protected final ContentLifecycle _lifecycle;
    private final int _fadeDurationMs;

    /**
     * @param fadeDurationMs the fade to the foreground; negative for the default.
     */
    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView background, AssetView foreground, AssetView viewport,
            SignalFactory signalFactory, int fadeDurationMs) {
        super(context);
        _foreground = foreground;
        // -1 gives 300 ms; 0 is kept, which makes the fade instant.
        _fadeDurationMs = fadeDurationMs < 0 ? DEFAULT_FADE_DURATION_MS : fadeDurationMs;
        _lifecycle = new ContentLifecycle(this, signalFactory);

        for (AssetView view : new AssetView[] { background, foreground, viewport }) {
            if (view != null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        final AssetView leading = background != null ? background : foreground;
        // Copies the leading view's current state instead of assuming it is ready, so this view
        // reports READY_TO_DISPLAY only when the leading view does.
        leading.getLifecycleDelegate().addReadyToDisplayHandler(content -> _lifecycle.setReadyState(content.getLifecycleDelegate().getReadyState()));
        foreground.setAlpha(0f);
        foreground.getLifecycleDelegate().addReadyToDisplayHandler(content -> fadeForeground());
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    private void fadeForeground() {
        // Stops a running fade first, so two animations never drive the alpha at once.
        _foreground.animate().cancel();
        // If the foreground is below READY_TO_DISPLAY when this runs, it goes back to fully
        // transparent instead of fading in.
        if (_foreground.getLifecycleDelegate().getReadyState().ordinal() >= ReadyState.READY_TO_DISPLAY.ordinal()) {
            _foreground.animate().alpha(1f).setDuration(_fadeDurationMs);
        } else {
            _foreground.setAlpha(0f);
        }
    }
}
