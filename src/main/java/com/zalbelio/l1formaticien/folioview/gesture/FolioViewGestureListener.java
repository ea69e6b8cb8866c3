package com.zalbelio.l1formaticien.folioview.gesture;

import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zalbelio.l1formaticien.folioview.controller.NavigationController;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Gestures on the folio no content view handled: a horizontal fling moves to the next or previous
 * article, taps go to the unhandled-tap listener, and two-finger scaling is taken so it does not
 * turn into taps or scrolls.
 */
@Singleton
public class FolioViewGestureListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {
    @Inject
    NavigationController _navigationController;
    @Inject
    Provider<FolioViewGestureDetector> _detector;

    private View _root;
    private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener;
    private boolean _navigated = false;

    @Inject
    public FolioViewGestureListener() {
    }

    /**
     * The folio's root view; while it is a drawer layout with the table of contents open, flings do not navigate.
     */
    public void setRoot(final View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(final GestureDetector.OnDoubleTapListener listener) {
        _unhandledOnDoubleTapListener = listener;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        _navigated = false;
        return true;
    }

    /**
     * Called on every up; true when the gesture it ends moved to another article.
     */
    public boolean onUp(final MotionEvent e) {
        boolean navigated = _navigated;
        _navigated = false;
        return navigated;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // The fling that ends a pinch is no swipe
        if (_detector.get().isScaling() || Math.abs(velocityX) <= Math.abs(velocityY)
                || (_root instanceof DrawerLayout && ((DrawerLayout) _root).isDrawerOpen(Gravity.LEFT))) {
            return false;
        }
        // A fling to the left brings in the next article, to the right the previous one.
        int step = velocityX < 0 ? 1 : -1;
        _navigated = _navigationController.moveToArticle(_navigationController.getCurrentArticleIndex() + step);
        return _navigated;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTapEvent(e);
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        // Nothing is zoomed: the scale is only taken from the other gestures.
    }
}
