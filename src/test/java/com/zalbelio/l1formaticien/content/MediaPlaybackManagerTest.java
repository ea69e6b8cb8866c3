/*
 * Checks that the playback manager lets one player play at a time. A repeated request from the
 * current player stops nothing, a request from another player runs the previous player's stop
 * callback, and a player that released playback is not stopped when another asks.
 */
package com.zalbelio.l1formaticien.content;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MediaPlaybackManagerTest {
    @Test
    public void aNewPlayerStopsTheOnePlaying() {
        MediaPlaybackManager manager = new MediaPlaybackManager();
        List<String> stopped = new ArrayList<String>();
        Object first = new Object(), second = new Object();
        manager.requestPlayback(first, () -> stopped.add("first"));
        // A second request from the player that is already playing stops nothing.
        manager.requestPlayback(first, () -> stopped.add("first"));
        assertTrue(stopped.isEmpty());
        manager.requestPlayback(second, () -> stopped.add("second"));
        assertEquals(List.of("first"), stopped);
        // A player that released playback is not stopped again.
        manager.release(second);
        manager.requestPlayback(first, () -> stopped.add("first"));
        assertEquals(List.of("first"), stopped);
    }
}
