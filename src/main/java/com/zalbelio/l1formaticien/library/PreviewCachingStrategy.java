package com.zalbelio.l1formaticien.library;

import android.widget.AbsListView;

import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;
import com.zalbelio.l1formaticien.library.preview.PreviewLoadPriority;
import com.zalbelio.l1formaticien.model.Folio;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll listener of the cover grid: whenever the rows on screen change (scroll or layout), asks
 * the preview provider to preload their covers.
 */
public class PreviewCachingStrategy implements AbsListView.OnScrollListener {

	private final FolioPreviewProvider _previewProvider;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator =
			new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.PRELOAD);

	public PreviewCachingStrategy(CoverGridView gridView, FolioPreviewProvider previewProvider) {
		_previewProvider = previewProvider;
		gridView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		List<Folio> folios = new ArrayList<Folio>();
		for (int position = firstVisibleItem; position < firstVisibleItem + visibleItemCount; position++) {
			// Rows are the adapter's folio lists; headers have no such item
			Object row = view.getItemAtPosition(position);
			if (row instanceof List) {
				for (Object folio : (List<?>) row) {
					folios.add((Folio) folio);
				}
			}
		}
		if (!folios.isEmpty()) {
			_previewProvider.preload(folios, _priorityGenerator.next());
		}
	}
}
