/*
 * Audio overlay data: the track's resolved uri and its title.
 */
package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

public class AudioOverlay extends Overlay {
    public Uri audioUri;
    public String title;

    public AudioOverlay(String id) {
        super(id);
    }
}
