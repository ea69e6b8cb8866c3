package com.zalbelio.l1formaticien.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.image.BitmapPool;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Renders PDF pages. Keeps the last document open, since a PDF tile renders the same file twice
 * (content and viewport). Synchronized: one page may be open at a time.
 */
@Singleton
public class PdfManager {
    @Inject
    BitmapPool _bitmapPool;

    private File _file;
    private ParcelFileDescriptor _descriptor;
    private PdfRenderer _renderer;

    @Inject
    public PdfManager() {
    }

    /**
     * Renders the first page at scale pixels per point, on white unless transparent.
     */
    public synchronized Bitmap renderFirstPage(File file, float scale, boolean transparent) throws IOException {
        if (!file.equals(_file)) {
            releaseResources();
            _descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            _renderer = new PdfRenderer(_descriptor);
            _file = file;
        }
        try (PdfRenderer.Page page = _renderer.openPage(0)) {
            final int width = Math.round(page.getWidth() * scale);
            final int height = Math.round(page.getHeight() * scale);
            Bitmap bitmap = _bitmapPool.take(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            bitmap.eraseColor(transparent ? Color.TRANSPARENT : Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    /**
     * Closes the open document, if any.
     */
    public synchronized void releaseResources() {
        if (_renderer != null) {
            _renderer.close();
            _renderer = null;
        }
        if (_descriptor != null) {
            try {
                _descriptor.close();
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.CONTENT, e, "Closing %s", _file);
            }
            _descriptor = null;
        }
        _file = null;
    }
}
