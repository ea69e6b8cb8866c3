package com.zalbelio.l1formaticien.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Mutable bitmaps no longer shown, kept for the next decode or render of the same size.
 */
@Singleton
public class BitmapPool {
    private static final int MAX_SIZE = 8;

    private final List<Bitmap> _bitmaps = new ArrayList<Bitmap>();

    @Inject
    public BitmapPool() {
    }

    /**
     * Keeps a bitmap nobody shows any more; the oldest one is dropped when the pool is full.
     */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap.isMutable() && !bitmap.isRecycled() && !_bitmaps.contains(bitmap)) {
            if (_bitmaps.size() == MAX_SIZE) {
                _bitmaps.remove(0);
            }
            _bitmaps.add(bitmap);
        }
    }

    /**
     * Removes and returns a pooled bitmap of exactly this size and config, or null.
     */
    public synchronized Bitmap take(int width, int height, Bitmap.Config config) {
        for (int i = 0; i < _bitmaps.size(); i++) {
            Bitmap bitmap = _bitmaps.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                return _bitmaps.remove(i);
            }
        }
        return null;
    }

    public synchronized void clear(boolean recycle) {
        if (recycle) {
            for (Bitmap bitmap : _bitmaps) {
                bitmap.recycle();
            }
        }
        _bitmaps.clear();
    }
}
