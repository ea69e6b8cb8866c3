package com.zalbelio.l1formaticien.content;

import android.graphics.Bitmap;

/**
 * Turns one asset into a bitmap. Called off the UI thread.
 */
public interface Renderer {
    Bitmap render() throws Exception;
}
