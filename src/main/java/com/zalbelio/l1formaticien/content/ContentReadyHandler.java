/*
 * Tracks whether every content in a list has reached a required ready state and tells a listener
 * to show or hide the content for a key. The constructor sorts each content into a ready or a
 * pending set by comparing ReadyState ordinals and registers this handler on each content's
 * lifecycle delegate. onDispatch re-sorts a single content when its state changes, hopping to the
 * UI thread first. setEnabled detaches the handler and empties the sets, or re-attaches and
 * rebuilds them. updateContentShown notifies the listener only when the shown state flips.
 */
package com.zalbelio.l1formaticien.content;

import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.overlays.IOverlayView;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentReadyHandler implements Signal.Handler<IContent> {

    /**
     * Notified when the content for a key should be shown or hidden.
     */
    public static interface ContentReadyListener {

        void onHideContent(final Object key);

        void onShowContent(final Object key);

    }

    private final ThreadUtils _threadUtils;
    private final Object _key;
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * "Ready" means an ordinal at or above this one, so the declaration order of ReadyState
     * matters: if the required state has ordinal 2, contents at ordinal 2, 3 and so on count as
     * ready.
     */
    private final int _readyStateOrdinal;
    private final ContentReadyListener _listener;
    private final List<IContent> _contentList;

    /**
     * A content sits in at most one of the two sets, and only an empty pending set lets the
     * content be shown.
     */
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();

    private boolean _enabled = true;
    /**
     * Mirrors the last notification sent to the listener. It starts false, so the first update
     * with nothing pending calls onShowContent.
     */
    private boolean _contentShown = false;

    public ContentReadyHandler(Object key, List<IContent> contentList, final ContentReadyListener listener, final IContentLifecycle.ReadyState readyState, final ThreadUtils threadUtils) {
        this._threadUtils = threadUtils;
        this._key = key;
        this._listener = listener;
        this._contentList = contentList;
        this._readyState = readyState;
        this._readyStateOrdinal = readyState.ordinal();

        // With an empty list nothing is pending, and the constructor reports the key as shown at
        // once.
        for (final IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= this._readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }

        // May call the listener synchronously, before the constructor returns.
        updateContentShown();
    }

    public void setEnabled(final boolean enabled) {
        // Calling with the current value does nothing.
        if (_enabled != enabled) {
            _enabled = enabled;
            for (final IContent content : _contentList) {
                if (_enabled) {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    // Disabling empties both sets but leaves _contentShown unchanged, so no hide
                    // is sent. After re-enabling, the rebuilt sets are compared against that old
                    // state: if the key was shown and one content is now pending, onHideContent
                    // fires.
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    /**
     * Receives the ready state changes of the content views. Once no content is pending any more, the listener is told to show the content;
     * when content becomes pending again, it is told to hide it. Runs on the UI thread.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDispatch(final IContent content) {
        // Reposts the same call to the UI thread, so the set changes and listener calls happen
        // there. The _enabled check runs only at that later point.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(content);
                }
            });
        } else if (_enabled) {
            final IContentLifecycle.ReadyState currentReadyState = content.getLifecycleDelegate().getReadyState();
            if (currentReadyState.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
                _pendingContent.remove(content);
            } else {
                // The content is below the required ready state, possibly after having been ready before.
                _pendingContent.add(content);
                _readyContent.remove(content);
            }

            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, currentReadyState, _readyState, _pendingContent.size(),
                    _readyContent.size(), content.getClass().getSimpleName(), (content instanceof IOverlayView) ? ((IOverlayView) content).getData().id : null);

            updateContentShown();
        }
    }

    private void updateContentShown() {
        // Shows when nothing is pending and hides otherwise, calling the listener only when
        // _contentShown actually changes.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else if (_contentShown) {
            _contentShown = false;
            _listener.onHideContent(_key);
        }
    }
}
