/*
 * Checks how FolioViewGestureDetector handles taps and two-finger scaling, using a listener that
 * counts up, tap and scroll callbacks. Taps are confirmed through the unhandled double-tap
 * listener, so tests idle the main looper past the double-tap window before counting. A scale
 * marks the detector as scaling and swallows taps and scrolls. It stays set 100 ms after the last
 * finger lifts, while a cancel leaves it set until the next down.
 */
package com.zalbelio.l1formaticien.folioview.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FolioViewGestureDetectorTest {
    /**
     * Counters bumped by the listener overrides; JUnit builds a fresh test instance per test, so
     * they start at zero.
     */
    private int _ups, _taps, _scrolls;
    private FolioViewGestureDetector _detector;

    @Before
    public void setUp() {
        FolioViewGestureListener listener = new FolioViewGestureListener() {
            @Override
            public boolean onUp(MotionEvent e) {
                // Counts, then defers to the base class so its return value is unchanged.
                _ups++;
                return super.onUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                _scrolls++;
                return true;
            }
        };
        // Single-tap confirmation arrives through this listener rather than the main one.
        listener.setUnhandledOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                _taps++;
                return true;
            }
        });
        _detector = new FolioViewGestureDetector(RuntimeEnvironment.getApplication(), listener);
    }

    /** One event at time t (ms) with the pointers at the given x positions (y 300). */
    public static MotionEvent event(int action, long t, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        // Down time is 0 and event time t; the arguments after the coords are meta state, button
        // state, x and y precision of 1, device id, edge flags, source and flags, all zero.
        return MotionEvent.obtain(0, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void send(int action, long t, float... xs) {
        MotionEvent event = event(action, t, xs);
        _detector.onTouchEvent(event);
        event.recycle();
    }

    private void scale() {
        // The two fingers spread from 100 and 400, 300 apart, to 20 and 600, 580 apart, and
        // neither lifts.
        send(MotionEvent.ACTION_DOWN, 0, 100);
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 400);
        send(MotionEvent.ACTION_MOVE, 20, 50, 550);
        send(MotionEvent.ACTION_MOVE, 30, 20, 600);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aTapIsReported() {
        send(MotionEvent.ACTION_DOWN, 0, 100);
        send(MotionEvent.ACTION_UP, 50, 100);
        idle(500);
        assertEquals(1, _taps);
        assertEquals(1, _ups);
        assertFalse(_detector.isScaling());
    }

    @Test
    public void aScaleSwallowsTapsAndScrollsAndStaysScaling100msAfterLiftOff() {
        scale();
        assertTrue(_detector.isScaling());
        assertTrue(_detector.isDpsHandlingPointer());
        // Both fingers lift; onUp still fires once for the final up even though the scale swallows
        // taps.
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 20, 600);
        send(MotionEvent.ACTION_UP, 50, 20);
        assertEquals(1, _ups);
        assertFalse(_detector.isDpsHandlingPointer());
        // At 99 ms after lift-off the detector still reports scaling, and at 100 ms it clears.
        idle(99);
        assertTrue(_detector.isScaling());
        idle(1);
        assertFalse(_detector.isScaling());
        idle(500);
        assertEquals(0, _taps);
        assertEquals(0, _scrolls);
    }

    @Test
    public void cancelLeavesScalingSet() {
        scale();
        // Cancel ends the sequence without an up, so onUp is never called and scaling stays set
        // even after idling.
        send(MotionEvent.ACTION_CANCEL, 40, 20, 600);
        idle(500);
        assertTrue(_detector.isScaling());
        assertEquals(0, _ups);
        // The next touch sequence clears it.
        send(MotionEvent.ACTION_DOWN, 1000, 100);
        assertFalse(_detector.isScaling());
    }
}
