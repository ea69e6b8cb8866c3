package com.zalbelio.l1formaticien.content.overlays;

import android.view.View;

import com.zalbelio.l1formaticien.content.IContent;
import com.zalbelio.l1formaticien.foliomodel.Overlay;

/** The view of one overlay: getView() is the view itself, getData() the overlay it shows. */
public interface IOverlayView extends IContent {
	View getView();

	Overlay getData();
}
