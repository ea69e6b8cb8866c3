package com.zalbelio.l1formaticien.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one media player play at a time: a new request stops the one playing.
 */
@Singleton
public class MediaPlaybackManager {
    private Object _player;
    private Runnable _stopper;

    @Inject
    public MediaPlaybackManager() {
    }

    /**
     * Gives playback to player, running the stopper of the player that had it.
     */
    public void requestPlayback(Object player, Runnable stopper) {
        final Runnable previousStopper;
        synchronized (this) {
            previousStopper = (_player != null && _player != player) ? _stopper : null;
            _player = player;
            _stopper = stopper;
        }
        if (previousStopper != null) {
            previousStopper.run();
        }
    }

    /**
     * Called by a player that stopped; frees playback if it held it.
     */
    public synchronized void release(Object player) {
        if (_player == player) {
            _player = null;
            _stopper = null;
        }
    }
}
