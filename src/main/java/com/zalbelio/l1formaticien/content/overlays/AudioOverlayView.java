/*
 * Plays an overlay's audio from a button whose icon toggles between play and pause. play claims
 * playback from the shared MediaPlaybackManager, creates and asynchronously prepares a MediaPlayer
 * on first use, and starts it once prepared; pause stops the player, restores the icon, cancels
 * the notification and gives playback back to the manager. _playing records what the user asked
 * for and _prepared whether the player can start, so a tap made during preparation takes effect
 * when preparation ends. Detaching from the window pauses and releases the player, so the next
 * play builds a new one.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.content.MediaPlaybackManager;
import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.AudioOverlay;
import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.instantviewing.InstantViewingUtils;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;
import com.zalbelio.l1formaticien.utils.BitmapUtils;
import com.zalbelio.l1formaticien.utils.MediaUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.io.IOException;

/**
 * A play/pause button for the overlay's audio. One overlay plays at a time (MediaPlaybackManager);
 * while it plays, a notification shows its title.
 */
public class AudioOverlayView extends ImageButton implements IOverlayView {
	/**
	 * One id for every audio overlay, so a later notify replaces the notification already shown.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "audio";

	private final AudioOverlay _overlay;
	private final MediaPlaybackManager _mediaManager;
	private final ContentLifecycle _lifecycle;
	private MediaPlayer _player;
	/**
	 * True only between onPrepared and release; while it is true _player is non-null, which pause
	 * relies on.
	 */
	private boolean _prepared;
	/**
	 * The requested state that drives the icon; it can be true while the player is still
	 * preparing.
	 */
	private boolean _playing;

	public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation, OverlayBindingActionService bindingService,
			BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService, ThreadUtils threadUtils, MediaUtils mediaUtils,
			MediaPlaybackManager mediaManager, InstantViewingUtils instantViewingUtils, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils,
			SignalFactory signalFactory) {
		super(context);
		_overlay = overlay;
		_mediaManager = mediaManager;
		_lifecycle = new ContentLifecycle(this, signalFactory);
		setImageResource(android.R.drawable.ic_media_play);
		setOnClickListener(v -> {
			if (_playing) {
				pause();
			} else {
				play();
			}
		});
		// There is nothing to load before the button can show, so it is ready at once.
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
		// Pause runs first, while _player still exists, so the notification is cancelled and the
		// manager released; resetting _prepared together with the null keeps a later pause from
		// touching a released player.
		pause();
		if (_player != null) {
			_player.release();
			_player = null;
			_prepared = false;
		}
		super.onDetachedFromWindow();
	}

	private void play() {
		// The claim is made before any player work, handing pause to the manager as its callback;
		// the IOException path below gives the claim back.
		_mediaManager.requestPlayback(this, this::pause);
		if (_player == null) {
			_player = new MediaPlayer();
			try {
				_player.setDataSource(getContext(), _overlay.audioUri);
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.OVERLAYS, e, "AudioOverlayView: cannot play %s", _overlay.audioUri);
				_player.release();
				_player = null;
				// Undoes the claim made above; _playing stays false and the icon stays on play.
				_mediaManager.release(this);
				return;
			}
			_player.setOnPreparedListener(player -> {
				_prepared = true;
				// If the user paused during preparation, _playing is false and the player stays
				// prepared but idle until the next play.
				if (_playing) {
					player.start();
				}
			});
			// On completion isPlaying is already false, so pause only resets the icon,
			// notification and claim; a later play then calls start on the prepared player.
			_player.setOnCompletionListener(player -> pause());
			_player.prepareAsync();
		} else if (_prepared) {
			_player.start();
		}
		// Set even while preparing, so the prepared listener starts the player.
		_playing = true;
		setImageResource(android.R.drawable.ic_media_pause);
		showNotification();
	}

	private void pause() {
		if (_prepared && _player.isPlaying()) {
			_player.pause();
		}
		if (_playing) {
			_playing = false;
			setImageResource(android.R.drawable.ic_media_play);
			notificationManager().cancel(NOTIFICATION_ID);
			_mediaManager.release(this);
		}
	}

	private void showNotification() {
		// The notification layout and builder come from the OverlayFactory in the application
		// graph.
		OverlayFactory factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
		RemoteViews views = factory.getViewForAudioNotification();
		views.setTextViewText(R.id.audio_notification_title, _overlay.title);
		Notification notification = factory.getBuilderForAudioNotification(getContext()).setSmallIcon(R.drawable.ic_audio).setContent(views)
				.setOngoing(true).build();
		NotificationManager manager = notificationManager();
		// From API 26 a notification needs a channel; creating a channel that already exists with
		// the same values does nothing, so this runs on every play.
		if (Build.VERSION.SDK_INT >= 26) {
			// The support builder predates channels: the channel is set on a builder recovered from the notification.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getContext().getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			notification = Notification.Builder.recoverBuilder(getContext(), notification).setChannelId(CHANNEL_ID).build();
		}
		manager.notify(NOTIFICATION_ID, notification);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
