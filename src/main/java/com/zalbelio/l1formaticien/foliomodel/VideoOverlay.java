/*
 * Video overlay data: the resolved video uri and whether it autoplays.
 */
package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

public class VideoOverlay extends Overlay {
    public Uri videoUri;
    public boolean autoplay;

    public VideoOverlay(String id) {
        super(id);
    }
}
