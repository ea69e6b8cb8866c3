/*
 * Renders the asset of one state of a multi-state overlay: the constructor picks the state's asset
 * for the orientation and a renderer from the overlay factory's renderer factory, passes both to
 * AssetView at OVERLAY load priority, and keeps the state so the multi-state view can read its id.
 */
package com.zalbelio.l1formaticien.content.overlays;

import android.content.Context;

import com.zalbelio.l1formaticien.analytics.overlays.OverlayTracker;
import com.zalbelio.l1formaticien.content.AssetView;
import com.zalbelio.l1formaticien.content.LoadPriority;
import com.zalbelio.l1formaticien.content.Renderer;
import com.zalbelio.l1formaticien.foliomodel.Asset;
import com.zalbelio.l1formaticien.foliomodel.MultiStateOverlay;
import com.zalbelio.l1formaticien.foliomodel.PdfAsset;
import com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

/** The asset of one state of a multi-state overlay, rendered through the factory's renderers. */
public class StateView extends AssetView {
	private final MultiStateOverlay.State _state;

	public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation,
			OverlayFactory factory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker overlayTracker,
			SignalFactory signalFactory) {
		// The asset is looked up twice because no statement may run before the super call.
		super(context, assetFor(state, orientation), rendererFor(factory, article, assetFor(state, orientation)), LoadPriority.ContentType.OVERLAY,
				signalFactory);
		_state = state;
	}

	public MultiStateOverlay.State getState() {
		return _state;
	}

	private static Asset assetFor(MultiStateOverlay.State state, Orientation orientation) {
		// Any orientation other than PORTRAIT uses the landscape asset, which may be null.
		return orientation == Orientation.PORTRAIT ? state.portraitAsset : state.landscapeAsset;
	}

	private static Renderer rendererFor(OverlayFactory factory, Article article, Asset asset) {
		// A PdfAsset gets the PDF renderer with the flags true and false; any other asset, null
		// included since instanceof is false for null, goes to rendererForAsset.
		return asset instanceof PdfAsset ? factory._rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, false)
				: factory._rendererFactory.rendererForAsset(article, asset);
	}
}
