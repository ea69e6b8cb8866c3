package com.zalbelio.l1formaticien.foliomodel;

/** Runs its action when the overlay sees an event of its type. */
public class OnEventOverlayBinding {
    public enum Type {
        CLICK
    }

    public final Type type;
    public OpenLinkAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
