package com.zalbelio.l1formaticien.utils;

import android.content.Context;
import android.media.AudioManager;

import com.zalbelio.l1formaticien.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Audio focus for the media overlays: playback starts only once focus is granted, and gives it
 * back when it stops.
 */
@Singleton
public class MediaUtils {

  @Inject
  public MediaUtils() {
  }

  private AudioManager getAudioManager() {
    return (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
  }

  /** Asks for music focus; the listener hears of losing it. True when granted. */
  public boolean requestAudioFocus(final AudioManager.OnAudioFocusChangeListener listener) {
    return getAudioManager().requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
  }

  public void abandonAudioFocus(final AudioManager.OnAudioFocusChangeListener listener) {
    getAudioManager().abandonAudioFocus(listener);
  }
}
