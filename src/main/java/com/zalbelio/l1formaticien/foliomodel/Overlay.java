package com.zalbelio.l1formaticien.foliomodel;

import android.graphics.Rect;

/**
 * Interactive content placed over an article page. A null bounds means the overlay is absent in
 * that orientation.
 */
public abstract class Overlay {
    public final String id;
    public String contentDescriptionForAutomation;
    public Rect portraitBounds;
    public Rect landscapeBounds;

    protected Overlay(String id) {
        this.id = id;
    }
}
