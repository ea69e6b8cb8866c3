package com.zalbelio.l1formaticien.content;

import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.PdfAsset;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.pdf.PdfManager;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the renderers of the content views. Asset uris are absolute file uris.
 */
@Singleton
public class RendererFactory {
    /** Pixels per PDF point: the viewport renders sharper, for zooming in. */
    private static final float PDF_SCALE = 1f;
    private static final float PDF_VIEWPORT_SCALE = 2f;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    PdfManager _pdfManager;

    @Inject
    public RendererFactory() {
    }

    /**
     * A raster image decoded from its file.
     */
    public Renderer rendererForAsset(Article article, Asset asset) {
        final File file = new File(asset.uri.getPath());
        return () -> _bitmapFactory.decodeFile(file);
    }

    /**
     * The first page of a PDF. Overlays keep a transparent page background, tiles get white.
     */
    public Renderer rendererForPdfAsset(Article article, PdfAsset asset, boolean transparent, boolean isViewport) {
        final File file = new File(asset.uri.getPath());
        final float scale = isViewport ? PDF_VIEWPORT_SCALE : PDF_SCALE;
        return () -> _pdfManager.renderFirstPage(file, scale, transparent);
    }

    public void releaseResources() {
        _pdfManager.releaseResources();
    }
}
