package com.zalbelio.l1formaticien.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.content.delegates.ContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;
import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle.ReadyState;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.image.BitmapPool;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

/**
 * Shows the bitmap of one asset. Rendering starts when the view is attached (or on load()) and
 * runs on the executor; the bitmap is shown on the UI thread. Detaching gives the bitmap back to
 * the pool. NOT_READY -> LOADING -> READY_TO_DISPLAY (also when rendering failed: nothing to wait for).
 */
public class AssetView extends ImageView implements IContent {
    protected final Asset _asset;
    protected final LoadPriority.ContentType _contentType;
    protected final ContentLifecycle _lifecycle;
    private final Renderer _renderer;
    private final Executor _executor;
    private final ThreadUtils _threadUtils;
    private final BitmapPool _bitmapPool;
    private Bitmap _bitmap;
    /** Bumped by release(), so that a render finishing later is dropped. UI thread only. */
    private int _loadId;

    public AssetView(Context context, Asset asset, Renderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        this(context, asset, renderer, contentType, signalFactory,
                MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class));
    }

    public AssetView(Context context, Asset asset, Renderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory,
            Executor executor) {
        super(context);
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _executor = executor;
        _threadUtils = MainApplication.getApplication().getApplicationGraph().get(ThreadUtils.class);
        _bitmapPool = MainApplication.getApplication().getApplicationGraph().get(BitmapPool.class);
        _lifecycle = new ContentLifecycle(this, signalFactory);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    /**
     * Starts rendering unless already loading or loaded. UI thread.
     */
    public void load() {
        if (_lifecycle.getReadyState() != ReadyState.NOT_READY) {
            return;
        }
        final int loadId = _loadId;
        _lifecycle.setReadyState(ReadyState.LOADING);
        _executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = _renderer.render();
            } catch (Exception e) {
                DpsLog.e(DpsLogCategory.CONTENT, e, "AssetView %s: cannot render %s", _contentType, _asset.uri);
            }
            final Bitmap rendered = bitmap;
            _threadUtils.runOnUiThread(() -> show(rendered, loadId));
        });
    }

    /**
     * Drops the bitmap (back to the pool) and returns to NOT_READY. UI thread.
     */
    public void release() {
        _loadId++;
        setImageDrawable(null);
        if (_bitmap != null) {
            _bitmapPool.put(_bitmap);
            _bitmap = null;
        }
        _lifecycle.setReadyState(ReadyState.NOT_READY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        load();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void show(Bitmap bitmap, int loadId) {
        if (loadId != _loadId) {
            if (bitmap != null) {
                _bitmapPool.put(bitmap);
            }
            return;
        }
        _bitmap = bitmap;
        setImageBitmap(bitmap);
        _lifecycle.setReadyState(ReadyState.READY_TO_DISPLAY);
    }
}
