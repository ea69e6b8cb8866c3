package com.zalbelio.l1formaticien.foliomodel;

import java.util.ArrayList;
import java.util.List;

/** A button with normal and pressed images whose bindings run on its events. */
public class ButtonOverlay extends Overlay {
    public final List<OnEventOverlayBinding> bindings = new ArrayList<>();
    public Asset portraitNormalAsset;
    public Asset landscapeNormalAsset;
    public Asset portraitDownAsset;
    public Asset landscapeDownAsset;

    public ButtonOverlay(String id) {
        super(id);
    }
}
