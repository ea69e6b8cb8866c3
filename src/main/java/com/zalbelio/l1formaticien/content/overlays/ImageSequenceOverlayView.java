/*
 * Shows an overlay's frames one at a time in an ImageView stretched to its bounds. showFrame wraps
 * the index modulo the frame count, so stepping past the last frame returns to the first. A tap
 * either toggles a self-reposting _nextFrame callback on this view or, when fps is 0 or less,
 * steps one frame. The constructor and onTap skip empty sequences, and playback starts only when
 * fps is positive, so neither the division by fps nor the modulo runs on zero.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.foliomodel.ImageSequenceOverlay;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;
import com.zalbelio.l1formaticien.utils.BitmapUtils;

/**
 * Shows the overlay's frames one at a time. A tap starts or stops playing at fps frames per second;
 * without an fps it steps one frame.
 */
public class ImageSequenceOverlayView extends ImageView implements IOverlayView {
	private final ImageSequenceOverlay _overlay;
	private final ContentLifecycle _lifecycle;
	/**
	 * Shows the next frame and reposts itself until removed; the delay is 1000 / fps in integer
	 * ms, e.g. fps 4 gives 250 ms and fps 30 gives 33 ms.
	 */
	private final Runnable _nextFrame = new Runnable() {
		@Override
		public void run() {
			showFrame(_index + 1);
			postDelayed(this, 1000 / _overlay.fps);
		}
	};
	private int _index;
	private boolean _playing;

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation, BitmapUtils bitmapUtils,
			ActivityLifecycleService activityLifecycleService) {
		super(context);
		_overlay = overlay;
		_lifecycle = new ContentLifecycle(this, new SignalFactory());
		setScaleType(ScaleType.FIT_XY);
		if (!overlay.frames.isEmpty()) {
			showFrame(0);
		}
		setOnClickListener(v -> onTap());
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

	@Override
	protected void onDetachedFromWindow() {
		// Stops the repeating callback once the view leaves the window.
		setPlaying(false);
		super.onDetachedFromWindow();
	}

	private void onTap() {
		if (_overlay.frames.isEmpty()) {
			return;
		}
		if (_overlay.fps > 0) {
			setPlaying(!_playing);
		} else {
			showFrame(_index + 1);
		}
	}

	private void setPlaying(boolean playing) {
		_playing = playing;
		// Removing first means turning playback on twice never leaves two callbacks posted.
		removeCallbacks(_nextFrame);
		if (playing) {
			postDelayed(_nextFrame, 1000 / _overlay.fps);
		}
	}

	private void showFrame(int index) {
		// With 3 frames at index 2, showFrame(3) sets 3 % 3 = 0, the first frame.
		_index = index % _overlay.frames.size();
		setImageURI(_overlay.frames.get(_index).uri);
	}
}
