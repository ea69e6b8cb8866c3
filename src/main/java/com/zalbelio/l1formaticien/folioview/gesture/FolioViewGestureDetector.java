/*
 * Extends Android's GestureDetector so every touch event also reaches a scale detector that shares
 * the same listener. Each event updates two flags: whether a touch sequence is active and whether
 * a pinch is happening. isScaling stays true for 100 ms after the last finger lifts, so code
 * reading it right after an up still sees the pinch.
 */
package com.zalbelio.l1formaticien.folioview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewGestureDetector extends GestureDetector {

    /**
     * Set on down and cleared on up or cancel in onTouchEvent; setDpsHandlingPointer can also
     * overwrite it from outside.
     */
    private boolean _dpsHandlingPointer = false;
    /**
     * True while a two-pointer scale is in progress; cleared on the next down, or by
     * _resetIsScaling 100 ms after an up.
     */
    private boolean _isScaling = false;
    private FolioViewScaleGestureDetector _scaleGestureDetector;
    private FolioViewGestureListener _gestureListener;

    // One handler, so that removeCallbacks can cancel a reset posted earlier
    private final Handler _handler = new Handler(Looper.getMainLooper());

    private Runnable _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            _isScaling = false;
        }
    };

    @Inject
    public FolioViewGestureDetector(Context context, FolioViewGestureListener listener) {
        super(context, listener);

        // This check follows super because a constructor call must come first in Java.
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }

        // With long press disabled, holding a finger still produces no onLongPress callback.
        setIsLongpressEnabled(false);

        _gestureListener = listener;
        _scaleGestureDetector = new FolioViewScaleGestureDetector(context, _gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, so isInProgress below already reflects this
        // event.
        _scaleGestureDetector.onTouchEvent(event);
        boolean consumed;

        // A scale in progress with exactly two pointers is treated as scaling
        if (_scaleGestureDetector.isInProgress() && event.getPointerCount() == 2) {
            _isScaling = true;
            consumed = true;
        } else {
            consumed = super.onTouchEvent(event);
        }

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                _dpsHandlingPointer = true;
                _isScaling = false;
                // A reset still pending from the previous up could otherwise fire within 100 ms
                // and clear a pinch that has just started.
                _handler.removeCallbacks(_resetIsScaling);
                break;
            case MotionEvent.ACTION_UP:
                // ORing in onUp marks the event consumed if either the base detector or the
                // listener handled it.
                consumed |= _gestureListener.onUp(event);
                _dpsHandlingPointer = false;
                // For example, a read 40 ms after the last finger lifts from a pinch still returns
                // true; the flag clears at 100 ms.
                _handler.postDelayed(_resetIsScaling, 100);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel schedules no reset, so _isScaling keeps its value until the next down.
                _dpsHandlingPointer = false;
                break;
        }

        return consumed;
    }

    /**
     * Whether a touch sequence is in progress: set on down, cleared on up or cancel.
     */
    public boolean isDpsHandlingPointer() {
        return _dpsHandlingPointer;
    }

    /**
     * Any value set here is replaced on the next down, up or cancel.
     */
    public void setDpsHandlingPointer(boolean isHandlingPointer) {
        _dpsHandlingPointer = isHandlingPointer;
    }

    public boolean isScaling() {
        return _isScaling;
    }
}
