/*
 * Checks the library screen against four folios added straight to the LibraryModel before each
 * test. It covers title sorting, empty cells that pad the last row, column counts per screen size,
 * preview preloading, opening only viewable folios, and refreshing after title changes. A
 * KeyHolder operation registered with the model supplies the ModificationKey that folio updates
 * and additions need. Helpers gather the cover views row by row and join their shown titles into
 * one string, with "-" for a cell that has no folio.
 */
package com.zalbelio.l1formaticien;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.zalbelio.l1formaticien.folioview.FolioActivity;
import com.zalbelio.l1formaticien.library.CoverGroup;
import com.zalbelio.l1formaticien.library.CoverGridView;
import com.zalbelio.l1formaticien.library.CoverView;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.operation.Operation;
import com.zalbelio.l1formaticien.library.preview.PreviewLoadPriority;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 540 dp wide portrait screen set here gives the three-column layout that the first test
 * asserts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h900dp-port-mdpi")
public class LibraryActivityTest {
	/** Holds the library key, which also keeps the feed update from starting */
	static class KeyHolder extends Operation<Void> {
		KeyHolder() { super(true); }
		@Override protected void doWork() {}
		/**
		 * Exposes the inherited _key, so the test can pass it to updateWith and addFolios.
		 */
		ModificationKey key() { return _key; }
	}

	private final String _cover = new File("stubs/data/covers/spring.png").toURI().toString();
	/**
	 * Registered with the model in addFolios. Each test instance gets a fresh one.
	 */
	private KeyHolder _keyHolder = new KeyHolder();
	private List<Folio> _folios = new ArrayList<Folio>();

	@Before
	public void addFolios() {
		LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		model.registerOperation(_keyHolder);
		// Titles are given out of order so that sorted order differs from id order: f0 Gamma, f1
		// Alpha, f2 Delta, f3 Beta. The i != 2 check makes Delta (f2) the only folio that is not
		// viewable.
		String[] titles = { "Gamma", "Alpha", "Delta", "Beta" };
		for (int i = 0; i < titles.length; i++) {
			Folio folio = new Folio("f" + i);
			// Each folio is filled in under the key before the whole list is added to the model.
			folio.updateWith(_keyHolder.key(), descriptor(titles[i], i != 2));
			_folios.add(folio);
		}
		model.addFolios(_keyHolder.key(), _folios);
	}

	private FolioDescriptor descriptor(String title, boolean viewable) {
		FolioDescriptor d = new FolioDescriptor();
		d.title = title;
		d.viewable = viewable;
		// All folios share one local cover image, given as a file URI.
		d.coverUrl = _cover;
		return d;
	}

	/**
	 * Only CoverGroup children count as rows, which skips header views. Each row adds all its
	 * columns, empty cells included, so the list holds rows times columns entries.
	 */
	private static List<CoverView> covers(CoverGridView grid) {
		List<CoverView> covers = new ArrayList<CoverView>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i) instanceof CoverGroup) {
				CoverGroup row = (CoverGroup) grid.getChildAt(i);
				for (int c = 0; c < row.getNumColumns(); c++) covers.add(row.getCoverView(c));
			}
		}
		return covers;
	}

	/**
	 * Reads each cover's second child as its title text. For example, 4 folios in 2 rows of 3 give
	 * "Alpha Beta Delta Gamma - -".
	 */
	private static String titles(CoverGridView grid) {
		StringBuilder s = new StringBuilder();
		// The titles shown
		for (CoverView cover : covers(grid)) s.append(cover.getFolio() == null ? "-" : ((android.widget.TextView) cover.getChildAt(1)).getText()).append(' ');
		return s.toString().trim();
	}

	/**
	 * Polls up to 100 times at 50 ms, draining the main looper each pass (about 5 s), then asserts
	 * so that a timeout fails the test.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void showsSortedCoverRowsPreloadsPreviewsAndOpensViewableFolios() throws Exception {
		final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		final CoverGridView grid = (CoverGridView) activity.findViewById(R.id.cover_grid);
		// Runs the layout and adapter work posted during setup before the grid is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// 540 dp in portrait: 3 columns, so 2 rows
		assertEquals(2, grid.getAdapter().getCount() - grid.getHeaderViewsCount());
		// Four folios in three columns put Alpha, Beta and Delta in the first row, and Gamma with
		// two empty cells in the second.
		assertEquals("Alpha Beta Delta Gamma - -", titles(grid));

		// The covers on screen were preloaded, and shown
		waitFor(() -> activity._previewProvider.getPreview(_folios.get(0),
				new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW).next(), null) != null);
		// A cover's first child is its image, and a drawable there means the preloaded preview was
		// applied.
		ImageView image = (ImageView) covers(grid).get(0).getChildAt(0);
		assertNotNull(image.getDrawable());

		// Delta (f2) is not viewable: no activity; Alpha (f1) opens with its id
		covers(grid).get(2).performClick();
		// Index 2 is Delta, the folio that is not viewable, so its click starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After sorting, index 0 is Alpha, which is folio f1.
		covers(grid).get(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), intent.getComponent().getClassName());
		// The reader receives the folio id under the "folioId" extra.
		assertEquals("f1", intent.getStringExtra("folioId"));
	}

	@Test
	public void filterRepullsChangedFolios() throws Exception {
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		final CoverGridView grid = (CoverGridView) activity.findViewById(R.id.cover_grid);
		// A title change is no add or remove: the filter brings it in
		_folios.get(0).updateWith(_keyHolder.key(), descriptor("Aardvark", true));
		((android.widget.Filterable) grid.getAdapter()).getFilter().filter(null);
		// Aardvark sorts before Alpha, so f0 moves from last place to first only once the filter
		// has run.
		waitFor(() -> titles(grid).startsWith("Aardvark Alpha"));
		// A change that keeps the order redraws the folio's own cover
		_folios.get(1).updateWith(_keyHolder.key(), descriptor("Alphabet", true));
		// No filter call is made this time: the wait drains the main looper until f1's own cover
		// shows the new title.
		waitFor(() -> titles(grid).startsWith("Aardvark Alphabet"));
	}

	@Test
	@Config(qualifiers = "w540dp-h360dp-land-mdpi")
	public void landscapeShowsMoreColumns() {
		// The method-level qualifiers replace the class ones, giving a 540 dp wide landscape
		// screen.
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		CoverGridView grid = (CoverGridView) activity.findViewById(R.id.cover_grid);
		shadowOf(Looper.getMainLooper()).idle();
		// 540 dp in landscape: 4 columns, all folios in one row
		assertEquals("Alpha Beta Delta Gamma", titles(grid));
	}
}
