package com.zalbelio.l1formaticien.library.model;

import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.signal.collection.SignalingMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folios the library screen shows: every folio of the LibraryModel, sorted by title. Recomputed
 * when folios are added to or removed from the model.
 */
@Singleton
public class LibraryViewModel {

	private static final Comparator<Folio> BY_TITLE = new Comparator<Folio>() {
		@Override
		public int compare(Folio a, Folio b) {
			String ta = a.getTitle() == null ? "" : a.getTitle();
			String tb = b.getTitle() == null ? "" : b.getTitle();
			int byTitle = ta.compareToIgnoreCase(tb);
			return byTitle != 0 ? byTitle : a.getId().compareTo(b.getId());
		}
	};

	private final LibraryModel _libraryModel;
	private final SignalFactory.SignalImpl<Void> _changedSignal;
	private volatile List<Folio> _displayableFolios = Collections.emptyList();

	private final Signal.Handler<List<Folio>> _foliosChangedHandler = new Signal.Handler<List<Folio>>() {
		@Override
		public void onDispatch(List<Folio> folios) {
			updateDisplayableFolios();
		}
	};

	@Inject
	public LibraryViewModel(LibraryModel libraryModel, SignalFactory signalFactory) {
		_libraryModel = libraryModel;
		_changedSignal = signalFactory.createSignal();
		SignalingMap<String, Folio> folios = _libraryModel.getFolios();
		folios.getAddSignal().add(_foliosChangedHandler);
		folios.getRemoveSignal().add(_foliosChangedHandler);
		updateDisplayableFolios();
	}

	/** A snapshot list; a new list replaces it on every update */
	public List<Folio> getDisplayableFolios() {
		return _displayableFolios;
	}

	/** Dispatched, on the updating thread, after each update */
	public Signal<Void> getChangedSignal() {
		return _changedSignal;
	}

	public void updateDisplayableFolios() {
		SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
		List<Folio> folios;
		// The model changes its folio map under its own lock
		synchronized (_libraryModel) {
			folios = new ArrayList<Folio>(folioMap.values());
		}
		Collections.sort(folios, BY_TITLE);
		_displayableFolios = Collections.unmodifiableList(folios);
		_changedSignal.dispatch(null);
	}
}
