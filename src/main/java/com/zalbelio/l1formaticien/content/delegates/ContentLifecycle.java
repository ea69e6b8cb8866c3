/*
 * Holds the ready state of one piece of content and notifies handlers when it changes:
 * setReadyState stores the value and dispatches the content itself, not the state, so handlers
 * read getReadyState from what they receive.
 */
package com.zalbelio.l1formaticien.content.delegates;

import com.zalbelio.l1formaticien.content.IContent;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

/**
 * The ready state of one content view; dispatches the content on every change.
 */
public class ContentLifecycle implements IContentLifecycle {
    private final IContent _content;
    private final SignalFactory.SignalImpl<IContent> _readyStateSignal;
    /**
     * Volatile, so a read on any thread sees the last value set; every lifecycle starts NOT_READY.
     */
    private volatile ReadyState _readyState = ReadyState.NOT_READY;

    public ContentLifecycle(IContent content, SignalFactory signalFactory) {
        _content = content;
        _readyStateSignal = signalFactory.createSignal();
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    public void setReadyState(ReadyState readyState) {
        // Only a real change dispatches: setting the same state twice calls the handlers once.
        if (_readyState != readyState) {
            _readyState = readyState;
            _readyStateSignal.dispatch(_content);
        }
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyStateSignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyStateSignal.remove(handler);
    }
}
