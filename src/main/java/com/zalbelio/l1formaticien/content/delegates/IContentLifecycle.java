package com.zalbelio.l1formaticien.content.delegates;

import com.zalbelio.l1formaticien.content.IContent;
import com.zalbelio.l1formaticien.signal.Signal;

public interface IContentLifecycle {

    /**
     * Declared from least to most ready: ContentReadyHandler compares the ordinals.
     */
    enum ReadyState {
        NOT_READY, LOADING, READY_TO_DISPLAY
    }

    ReadyState getReadyState();

    /**
     * The handler receives the content each time its ready state changes.
     */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
}
