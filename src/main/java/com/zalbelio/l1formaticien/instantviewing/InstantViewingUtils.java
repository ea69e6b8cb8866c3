package com.zalbelio.l1formaticien.instantviewing;

import android.net.Uri;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class InstantViewingUtils {
    @Inject
    public InstantViewingUtils() {
    }

    /**
     * True when the media is on this device: a file uri whose file exists.
     */
    public boolean isAvailable(Uri uri) {
        return "file".equals(uri.getScheme()) && new File(uri.getPath()).exists();
    }
}
