package com.zalbelio.l1formaticien.folioview.model;

import com.zalbelio.l1formaticien.foliomodel.VideoOverlay;

/**
 * The view model of a video overlay, kept by FolioViewModel while the folio is shown.
 */
public class VideoOverlayViewModel {
    public final VideoOverlay overlay;

    public VideoOverlayViewModel(final VideoOverlay overlay) {
        this.overlay = overlay;
    }
}
