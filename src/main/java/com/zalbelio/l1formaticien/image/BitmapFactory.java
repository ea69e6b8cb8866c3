package com.zalbelio.l1formaticien.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes image files for the renderers, reusing a pooled bitmap of the same size when there is one.
 */
@Singleton
public class BitmapFactory {
    @Inject
    BitmapPool _bitmapPool;

    @Inject
    public BitmapFactory() {
    }

    public Bitmap decodeFile(File file) throws IOException {
        final String path = file.getPath();
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode " + path);
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        options.inBitmap = _bitmapPool.take(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        final Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }

    /**
     * Drops the pooled bitmaps; recycle also frees their pixels (only when none can still be on screen).
     */
    public void releaseResources(boolean recycle) {
        _bitmapPool.clear(recycle);
    }
}
