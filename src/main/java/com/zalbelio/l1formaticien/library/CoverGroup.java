/*
 * Builds a fixed number of CoverViews in one horizontal row and hands them out by index for an
 * adapter to bind folios to.
 */
package com.zalbelio.l1formaticien.library;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;
import com.zalbelio.l1formaticien.library.preview.PreviewLoadPriority;

/**
 * One row of the library grid: numColumns covers of equal width, spaced horizontally between
 * them and vertically below the row.
 */
public class CoverGroup extends LinearLayout {

	private final CoverView[] _coverViews;

	public CoverGroup(Activity activity, int numColumns, int hSpacing, int vSpacing,
			PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, FolioPreviewProvider previewProvider) {
		super(activity);
		setOrientation(HORIZONTAL);
		// The side padding equals the gap between covers, so the edges match the inner spacing.
		setPadding(hSpacing, 0, hSpacing, vSpacing);

		_coverViews = new CoverView[numColumns];
		for (int i = 0; i < numColumns; i++) {
			CoverView coverView = new CoverView(activity, priorityGenerator, previewProvider);
			// Zero width with weight 1 splits what is left after padding and margins equally.
			// Example: 3 columns, hSpacing 10 and a 430 px row leave 430 minus 40 of gaps, so 130
			// px per cover.
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			// Only the covers after the first get a left margin, so there is one gap between
			// neighbours.
			if (i > 0) {
				params.leftMargin = hSpacing;
			}
			addView(coverView, params);
			_coverViews[i] = coverView;
		}
	}

	public int getNumColumns() {
		return _coverViews.length;
	}

	public CoverView getCoverView(int index) {
		return _coverViews[index];
	}
}
