/*
 * Binds one folio to a cover cell. setFolio fills in the title, dimming and preview, and is run
 * again on the UI thread whenever the folio signals a change. The change handler is registered
 * only while the view is attached, either by setFolio or by onAttachedToWindow, and is removed on
 * detach or when another folio is set. A preview that arrives later through onPreviewLoaded is
 * shown only if it still belongs to the folio on display.
 */
package com.zalbelio.l1formaticien.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbelio.l1formaticien.folioview.FolioActivity;
import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;
import com.zalbelio.l1formaticien.library.preview.PreviewLoadPriority;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.PropertyChange;
import com.zalbelio.l1formaticien.signal.Signal;

import java.util.List;

/**
 * One cover of the library: the folio's preview above its title. A tap on a viewable folio opens
 * it in FolioActivity.
 */
public class CoverView extends LinearLayout implements View.OnClickListener, FolioPreviewProvider.PreviewCallback {

	/** Shown while the preview loads, or when the folio has none */
	private static final int PLACEHOLDER_COLOR = 0xFFCCCCCC;
	private static final int COVER_HEIGHT_DP = 200;

	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
	private final FolioPreviewProvider _previewProvider;
	private final ImageView _cover;
	private final TextView _title;
	private Folio _folio;

	/** A change of the folio shown (title, viewable, cover) redraws the cover */
	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Folio>> changes) {
			// The signal may dispatch on another thread. The posted runnable reads _folio when it
			// runs, so it redraws whatever folio is shown by then.
			post(new Runnable() {
				@Override
				public void run() {
					setFolio(_folio);
				}
			});
		}
	};

	public CoverView(Activity activity, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, FolioPreviewProvider previewProvider) {
		super(activity);
		_priorityGenerator = priorityGenerator;
		_previewProvider = previewProvider;
		setOrientation(VERTICAL);

		_cover = new ImageView(activity);
		_cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Converts dp to pixels. Example: at density 2.0, 200 dp gives a 400 px high cover.
		int height = (int) (COVER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		addView(_cover, new LayoutParams(LayoutParams.MATCH_PARENT, height));

		_title = new TextView(activity);
		_title.setGravity(Gravity.CENTER_HORIZONTAL);
		_title.setMaxLines(2);
		_title.setEllipsize(TextUtils.TruncateAt.END);
		addView(_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setOnClickListener(this);
	}

	public Folio getFolio() {
		return _folio;
	}

	/** Shows the folio; null leaves an empty cell */
	public void setFolio(Folio folio) {
		// The old folio must lose the handler first, or its changes would still redraw this view
		// after it shows another folio.
		if (_folio != null) {
			_folio.getChangedSignal().remove(_folioChangedHandler);
		}
		_folio = folio;
		if (folio == null) {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the other weighted
			// covers in the row keep their width.
			setVisibility(INVISIBLE);
			_cover.setImageDrawable(null);
			return;
		}
		// While the view is detached, registering is left to onAttachedToWindow, so the handler is
		// added only once.
		if (isAttachedToWindow()) {
			folio.getChangedSignal().add(_folioChangedHandler);
		}
		setVisibility(VISIBLE);
		_title.setText(folio.getTitle());
		// Folios that cannot be opened are dimmed
		setAlpha(folio.isViewable() ? 1f : 0.5f);
		// Each request takes a new priority from the generator. A null result shows the
		// placeholder, and this view is passed as the callback for a later onPreviewLoaded.
		showPreview(_previewProvider.getPreview(folio, _priorityGenerator.next(), this));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (_folio != null) {
			_folio.getChangedSignal().add(_folioChangedHandler);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the handler here keeps a detached view from being redrawn by changes to the
		// folio.
		if (_folio != null) {
			_folio.getChangedSignal().remove(_folioChangedHandler);
		}
	}

	@Override
	public void onPreviewLoaded(String coverUrl, Bitmap preview) {
		// The view may show another folio by now
		if (_folio != null && coverUrl.equals(_folio.getCoverUrl())) {
			showPreview(preview);
		}
	}

	@Override
	public void onClick(View view) {
		if (_folio != null && _folio.isViewable()) {
			Intent intent = new Intent(getContext(), FolioActivity.class);
			// The folio is passed to FolioActivity by its id, under the extra key "folioId".
			intent.putExtra("folioId", _folio.getId());
			getContext().startActivity(intent);
		}
	}

	private void showPreview(Bitmap preview) {
		if (preview == null) {
			_cover.setImageDrawable(null);
			_cover.setBackgroundColor(PLACEHOLDER_COLOR);
		} else {
			_cover.setImageBitmap(preview);
			// A transparent background replaces the placeholder grey once a bitmap is shown.
			_cover.setBackgroundColor(0);
		}
	}
}
