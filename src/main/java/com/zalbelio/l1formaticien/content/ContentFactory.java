/*
 * Builds the displayable content for one tile of an article, picking a view by the runtime type of
 * the tile's content asset. Raster and PDF assets become a CrossfadeView layered from AssetViews
 * whose renderers come from the injected RendererFactory, while HTML assets become an
 * HtmlAssetView. The tile's browse thumbnail, when it is a raster asset, is used as the background
 * layer. The fields are assigned by the injection adapter after the no-arg constructor runs, so
 * contentForTile needs an injected instance.
 */
package com.zalbelio.l1formaticien.content;

import android.content.Context;

import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.HtmlAsset;
import com.zalbelio.l1formaticien.foliomodel.PdfAsset;
import com.zalbelio.l1formaticien.foliomodel.RasterAsset;
import com.zalbelio.l1formaticien.foliomodel.Tile;
import com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.pdf.PdfManager;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope: the injector hands out one shared instance, so this class keeps no per-tile
 * state, only the injected collaborators.
 */
@Singleton
public class ContentFactory {
    @SuppressWarnings("unused")
    @Inject
    public ContentFactory() {
    }

    /**
     * Each injected field is written by the injection adapter through package access rather than
     * through the constructor, which is why these fields are neither final nor private.
     */
    @SuppressWarnings("CanBeFinal")
    @Inject
    FolioViewModel _folioViewModel;

    @SuppressWarnings("CanBeFinal")
    @Inject
    RendererFactory _rendererFactory;

    @SuppressWarnings("CanBeFinal")
    @Inject
    FolioViewUtils _folioViewUtils;

    @SuppressWarnings("CanBeFinal")
    @Inject
    BitmapFactory _bitmapFactory;

    @SuppressWarnings("CanBeFinal")
    @Inject
    PdfManager _pdfManager;

    @SuppressWarnings("CanBeFinal")
    @Inject
    SignalFactory _signalFactory;

    @SuppressWarnings("CanBeFinal")
    @Inject
    ActivityLifecycleService _activityLifecycleService;

    /**
     * Returns null when the tile is null or its content is none of the three asset types handled
     * below. A browse thumbnail of any other type is ignored and the tile is built without a
     * background.
     */
    public IContent contentForTile(final Article article, final Tile tile, final Context context) {
        IContent content = null;
        if (tile != null) {
            RasterAsset browseThumbnail = null;
            if (tile.browseThumbnail instanceof RasterAsset) {
                browseThumbnail = (RasterAsset) tile.browseThumbnail;
            }
            if (tile.content instanceof RasterAsset) {
                content = contentForRasterAsset(article, (RasterAsset) tile.content, browseThumbnail, context);
            } else if (tile.content instanceof PdfAsset) {
                content = contentForPdfAsset(article, (PdfAsset) tile.content, browseThumbnail, context);
            } else if (tile.content instanceof HtmlAsset) {
                content = contentForHtmlAsset(article, (HtmlAsset) tile.content, browseThumbnail, context);
            }
        }
        return content;
    }

    /**
     * @return A crossfade view which crossfades between the thumbnail background and the content.
     */
    private CrossfadeView contentForRasterAsset(final Article article, final RasterAsset content, final RasterAsset background, final Context context) {
        // Without a raster thumbnail no background view is created, and the CrossfadeView receives
        // null for that layer.
        final AssetView backgroundView = (background == null) ? null : new AssetView(context,
                background,
                _rendererFactory.rendererForAsset(article, background),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);
        final AssetView foregroundView = new AssetView(context,
                content,
                _rendererFactory.rendererForAsset(article, content),
                LoadPriority.ContentType.TILE_FOREGROUND,
                _signalFactory);

        // Raster content has no separate viewport layer, so null is passed in that slot.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND,
                backgroundView,
                foregroundView,
                null,
                _signalFactory,
                -1);
    }

    /**
     * Same background and foreground layering as for raster assets, plus a viewport view over the
     * same PDF asset.
     */
    private CrossfadeView contentForPdfAsset(final Article article, final PdfAsset content, final RasterAsset background, final Context context) {
        // Logs the content URI together with the background URI, or null when there is no
        // background.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", content.uri.toString(), (background == null) ? null : background.uri.toString());

        final AssetView backgroundView = (background == null) ? null : new AssetView(context,
                background,
                _rendererFactory.rendererForAsset(article, background),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);

        // The foreground and viewport renderers differ only in the fourth argument, false here and
        // true for the viewport, and they load with different priority types.
        final AssetView foregroundView = new AssetView(context,
                content,
                _rendererFactory.rendererForPdfAsset(article, content, false, false),
                LoadPriority.ContentType.TILE_FOREGROUND,
                _signalFactory);

        final AssetView viewportView = new AssetView(context,
                content,
                _rendererFactory.rendererForPdfAsset(article, content, false, true),
                LoadPriority.ContentType.TILE_VIEWPORT,
                _signalFactory);

        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND,
                backgroundView,
                foregroundView,
                viewportView,
                _signalFactory,
                -1);
    }

    /**
     * Ignores the background thumbnail and uses no RendererFactory renderer. Instead, it passes
     * the article's named anchor and trusted-content flag to the view.
     */
    private IContent contentForHtmlAsset(final Article article, final HtmlAsset content, RasterAsset background, final Context context) {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        return new HtmlAssetView(context,
                content,
                LoadPriority.ContentType.TILE_FOREGROUND,
                article.getAndResetNamedAnchor(),
                article.isTrustedContent(),
                _signalFactory,
                _activityLifecycleService);
    }
}
