/*
 * Stacks one StateView per state, each full size and hidden, and makes one visible through
 * showState, which wraps the index, stores the shown state's id in the data store and copies that
 * view's ready state into this lifecycle. Every state view reports ready changes to
 * onStateReadyChanged, which forwards only those of the visible one. Taps and, with autoplay, a
 * self-reposting slideshow task both call showState(_index + 1); the task keeps going only while
 * _playing is set, which attaching sets and detaching clears.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalbelio.l1formaticien.analytics.overlays.OverlayTracker;
import com.zalbelio.l1formaticien.content.IContent;
import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService;
import com.zalbelio.l1formaticien.foliomodel.MultiStateOverlay;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one state view at a time (the others stay loaded, invisible); a tap advances to the next
 * state, as does the slideshow when the overlay autoplays. The current state id is kept in the
 * data store under the overlay id. Ready when the current state view is.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView {
	private final MultiStateOverlay _overlay;
	private final IOverlayDataStore _dataStore;
	private final ThreadUtils _threadUtils;
	private final OverlayTracker _tracker;
	private final ContentLifecycle _lifecycle;
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	private final Runnable _slideshowTask;
	/**
	 * -1 until the first showState, which then has no earlier view to hide.
	 */
	private int _index = -1;
	private boolean _playing;

	public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
			OverlayFactory factory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory slideshowTaskFactory,
			SignalFactory signalFactory, ThreadUtils threadUtils, OverlayBindingActionService bindingService) {
		super(context);
		_overlay = overlay;
		_dataStore = dataStore;
		_threadUtils = threadUtils;
		_tracker = new OverlayTracker(overlay.id);
		_lifecycle = new ContentLifecycle(this, signalFactory);
		_slideshowTask = slideshowTaskFactory.createTask(this);
		// Defaults to the first state; a saved id moves it to the matching state, the last match
		// winning if ids repeat.
		int index = 0;
		// The id showState stored earlier under this overlay id, so a view rebuilt with the same
		// store reopens on the state last shown.
		Object savedStateId = dataStore.get(overlay.id);
		for (MultiStateOverlay.State state : overlay.states) {
			StateView view = factory.createStateView(context, article, state, dataStore, orientation, _tracker);
			view.setVisibility(INVISIBLE);
			// Registered on every state view, shown or not; onStateReadyChanged does the
			// filtering.
			view.getLifecycleDelegate().addReadyToDisplayHandler(this::onStateReadyChanged);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (state.id.equals(savedStateId)) {
				index = _stateViews.size();
			}
			_stateViews.add(view);
		}
		// With no states the view is ready at once and showState is not called.
		if (_stateViews.isEmpty()) {
			_lifecycle.setReadyState(ReadyState.READY_TO_DISPLAY);
		} else {
			showState(index);
		}
		setOnClickListener(v -> {
			_tracker.trackTap();
			showState(_index + 1);
		});
	}

	public OverlayTracker getTracker() {
		return _tracker;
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
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts only with more than one state and only when not already running; the first
		// advance comes delayMs after attaching.
		if (_overlay.autoplay && !_playing && _stateViews.size() > 1) {
			_playing = true;
			_threadUtils.postOnUiThread(_slideshowTask, _overlay.delayMs, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// With _playing cleared, the posted task returns the next time it runs without advancing
		// or reposting.
		_playing = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Needs at least one state view, since the index is taken modulo their count.
	 */
	private void showState(int index) {
		// With 3 states at _index 2, showState(3) gives 3 % 3 = 0, back to the first state.
		index %= _stateViews.size();
		if (_index >= 0) {
			_stateViews.get(_index).setVisibility(INVISIBLE);
		}
		_index = index;
		StateView view = _stateViews.get(index);
		view.setVisibility(VISIBLE);
		_dataStore.put(_overlay.id, view.getState().id);
		// Copying may lower readiness as well as raise it, e.g. when the new state's asset is
		// still loading.
		_lifecycle.setReadyState(view.getLifecycleDelegate().getReadyState());
	}

	private void onStateReadyChanged(IContent content) {
		// The identity check drops changes from hidden state views.
		if (_index >= 0 && content == _stateViews.get(_index)) {
			_lifecycle.setReadyState(content.getLifecycleDelegate().getReadyState());
		}
	}

	/** Makes the task that advances the states every delayMs while the overlay is shown. */
	public static class PlaySlideshowTaskFactory {
		/**
		 * The task advances one state and reposts itself after delayMs; once _playing is false it
		 * neither advances nor reposts, ending the chain.
		 */
		public Runnable createTask(final MultiStateOverlayView view) {
			return new Runnable() {
				@Override
				public void run() {
					if (view._playing) {
						view.showState(view._index + 1);
						view._threadUtils.postOnUiThread(this, view._overlay.delayMs, true);
					}
				}
			};
		}
	}
}
