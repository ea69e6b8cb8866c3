package com.zalbelio.l1formaticien.foliomodel;

import java.util.ArrayList;
import java.util.List;

/** Frames shown one after the other at fps frames per second. */
public class ImageSequenceOverlay extends Overlay {
    public final List<Asset> frames = new ArrayList<>();
    public int fps;

    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
