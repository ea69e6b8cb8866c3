package com.zalbelio.l1formaticien.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zalbelio.l1formaticien.library.model.LibraryViewModel;
import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;
import com.zalbelio.l1formaticien.library.preview.PreviewLoadPriority;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.signal.Signal;

import java.util.List;

/**************************************
 * The adapter that adapts the folios list to the GridView in which they are presented
 * 
 */
public class CoverAdapter extends BaseAdapter implements Filterable
{
	
	/** The Activity that owns the adapter */
	private final Activity _activity;

	/** Vertical spacing about each cover */
	private int _verticalSpacing;

	/** Horizontal spacing about each cover */
	private int _horizontalSpacing;

	/** Current list of folios */
	private List<Folio> _folioList = null;

	/** The CoverFilter associated with this adapter */
	private CoverFilter _coverFilter = null;

	/** The library view model instance */
	private LibraryViewModel _libraryViewModel;
	
	/** The FolioPreviewProvider instance */
	FolioPreviewProvider _previewProvider;

	/** The cover change handler */
	private final Signal.Handler<Void> _changeHandler;
	
	/** Load priority generator */
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

	/** The number of columns/view in the grid */
	private int _numColumns = 1;

	/**************************************
	 * Constructs a new CoverAdapter
	 * 
	 * @param activity
	 *            the owning activity
	 * @param libraryViewModel
	 *            the library view model
	 * @param folioPreviewProvider
	 *            the folio preview provider
	 * @param folioList
	 *            the initial folio list
	 */
	public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider folioPreviewProvider, List<Folio> folioList) {
		// Each adapter row holds _numColumns folios, so positions here are row indexes, not folio
		// indexes.
		_previewProvider = folioPreviewProvider;
		_activity = activity;
		_folioList = folioList;
		_libraryViewModel = libraryViewModel;

		// When the library view model changes, the displayable folios are pulled again and applied
		// through setFolioList.
		_changeHandler = new Signal.Handler<Void>() {
			@Override
			public void onDispatch(Void changes) {
				setFolioList(libraryViewModel.getDisplayableFolios());
			}
		};
		
		_libraryViewModel.getChangedSignal().add(_changeHandler);
		
		// Previews requested by the cells of this adapter use the IN_VIEW load reason.
		_loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
	}

	/**************************************
	 * Sets the number of columns/view per row
	 * 
	 * @param numColumns
	 *            the number of columns/view per row
	 */
	public void setNumColumns(int numColumns) {
		// Values of zero or less are ignored, so _numColumns stays at least 1 for the divisions
		// and index arithmetic below; an unchanged value skips a redundant refresh.
		if (numColumns > 0 && _numColumns != numColumns) {
			_numColumns = numColumns;
			notifyDataSetChanged();
		}
	}

	/**************************************
	 * Sets the horizontal and vertical spacing for each view
	 * 
	 * @param horizontal
	 *            the horizontal spacing
	 * @param vertical
	 *            the vertical spacing
	 */
	public void setSpacing(int horizontal, int vertical) {
		_verticalSpacing = vertical;
		_horizontalSpacing = horizontal;
	}

	/**************************************
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Row count is rounded up so a partial last row still shows, e.g. 7 folios in 3 columns
		// give ceil(7/3) = 3 rows.
		return (int) (_folioList == null ? 0 : Math.ceil((double) _folioList.size() / _numColumns));
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**************************************
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Computes the start index and end index
		final int startIndex = (_numColumns * position);
		// Slice of the folios shown in one row, e.g. row 2 with 3 columns and 7 folios gives start
		// 6, end min(9, 7) = 7, so one folio.
		final int endIndex = Math.min(startIndex + _numColumns, _folioList.size());
		return _folioList == null ? null : _folioList.subList(startIndex, endIndex);
	}

	/**************************************
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**************************************
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoverGroup cell;

		// We try to reuse the provided convert view
		boolean reusable = convertView instanceof CoverGroup && ((CoverGroup) convertView).getNumColumns() == _numColumns;
		// A recycled row is reused only if it was built for the current column count; otherwise a
		// new CoverGroup is created with the current spacing.
		if (reusable) {
			cell = (CoverGroup) convertView;
		} else {
			// The view is not available, so we try to create a new one
			cell = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
		}

		// Cells past the end of the list in the last row get a null folio, which clears any folio
		// left in a recycled cell.
		for (int i = 0; i < _numColumns; i++) {
			final int coverIndex = (_numColumns * position) + i;

			CoverView coverView = cell.getCoverView(i);

			if (coverIndex < _folioList.size()) {
				coverView.setFolio(_folioList == null ? null : _folioList.get(coverIndex));
			} else {
				coverView.setFolio(null);
			}
		}

		return cell;
	}

	/**************************************
	 * Sets the displayable folios list
	 * 
	 * @param newFolioList
	 *            the new folio list
	 */
	private void setFolioList(final List<Folio> newFolioList) {
		// The list swap and notifyDataSetChanged run on the UI thread; a null list or one equal to
		// the current list is ignored to avoid a needless refresh.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (newFolioList != null && !newFolioList.equals(_folioList)) {
					_folioList = newFolioList;
					notifyDataSetChanged();
				}
			}
		});
	}

	/**************************************
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter() {
		// A single filter is created lazily and reused.
		if (null == _coverFilter)
			_coverFilter = new CoverFilter();
		return _coverFilter;
	}

	/**************************************
	 * Multi-threaded 'filter' for unselected folios
	 */
	private class CoverFilter extends Filter {

		/**************************************
		 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Runs on the Filter worker thread; it returns no results because the new list reaches
			// the adapter through the view model's changed signal.
			_libraryViewModel.updateDisplayableFolios();
			return null;
		}

		/**************************************
		 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Nothing to do, actually done in change callback of library view model
		}
	}
}
