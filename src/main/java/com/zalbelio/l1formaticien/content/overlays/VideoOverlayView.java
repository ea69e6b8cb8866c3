/*
 * Plays an overlay's video in a VideoView. The constructor registers a prepared listener that
 * starts playback only for autoplay overlays and a click listener that toggles between play and
 * pause, then hands the URI to the VideoView, so both listeners are in place whenever preparation
 * completes.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.VideoOverlay;
import com.zalbelio.l1formaticien.folioview.model.VideoOverlayViewModel;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;

/**
 * A VideoView on the overlay's video; starts once prepared when the overlay autoplays, a tap plays
 * or pauses. Ready at once: the video surface is only made once the view is shown.
 */
public class VideoOverlayView extends VideoView implements IOverlayView {
	private final VideoOverlay _overlay;
	private final ContentLifecycle _lifecycle;

	public VideoOverlayView(Context context, Article article, VideoOverlayViewModel viewModel, Orientation orientation,
			OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
		super(context);
		_overlay = viewModel.overlay;
		_lifecycle = new ContentLifecycle(this, signalFactory);
		setOnPreparedListener(player -> {
			if (_overlay.autoplay) {
				// Without autoplay the prepared video waits for a tap.
				start();
			}
		});
		setOnClickListener(v -> {
			// isPlaying decides the toggle, so a tap while paused or before the first start calls
			// start.
			if (isPlaying()) {
				pause();
			} else {
				start();
			}
		});
		setVideoURI(_overlay.videoUri);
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
