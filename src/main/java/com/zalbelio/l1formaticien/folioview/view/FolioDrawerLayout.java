package com.zalbelio.l1formaticien.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * The folio view's root: the article content, with the table of contents as the left drawer.
 */
public class FolioDrawerLayout extends DrawerLayout {
    public FolioDrawerLayout(final Context context) {
        super(context);
    }

    /**
     * While the contents drawer is closed, touches nothing in the article handled go on to the
     * activity, whose gesture detector makes taps and swipes of them.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event) && isDrawerVisible(Gravity.LEFT);
    }
}
