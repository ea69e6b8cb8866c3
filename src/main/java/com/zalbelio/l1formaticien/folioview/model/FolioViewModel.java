package com.zalbelio.l1formaticien.folioview.model;

import com.zalbelio.l1formaticien.foliomodel.Overlay;
import com.zalbelio.l1formaticien.foliomodel.SupportedOrientations;
import com.zalbelio.l1formaticien.foliomodel.VideoOverlay;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.signal.ChangeSignalMessage;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * State of the folio being read: the folio, the orientation it is shown in and the overlays' view models.
 */
@Singleton
public class FolioViewModel {
    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;
    private final Map<String, Object> _overlayViewModels = new HashMap<String, Object>();
    private Folio _currentFolio;
    private Orientation _currentOrientation;

    @Inject
    public FolioViewModel(final SignalFactory signalFactory) {
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public Folio getCurrentFolio() {
        return _currentFolio;
    }

    /**
     * Dispatches the change; the overlays' view models belong to the folio and are dropped with it.
     */
    public void setCurrentFolio(final Folio folio) {
        Folio oldFolio = _currentFolio;
        if (oldFolio != folio) {
            _currentFolio = folio;
            synchronized (_overlayViewModels) {
                _overlayViewModels.clear();
            }
            _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(oldFolio, folio));
        }
    }

    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }

    /**
     * The orientations the current folio supports; NONE without a folio.
     */
    public SupportedOrientations getOrientationToRequest() {
        return _currentFolio == null ? SupportedOrientations.NONE : _currentFolio.getSupportedOrientations();
    }

    public Orientation getCurrentOrientation() {
        return _currentOrientation;
    }

    public void setCurrentOrientation(final Orientation orientation) {
        _currentOrientation = orientation;
    }

    /**
     * The view model kept for the overlay (a VideoOverlayViewModel for a video); null for overlays without one.
     */
    public Object getOverlay(final Overlay overlay, final Article article) {
        if (!(overlay instanceof VideoOverlay)) {
            return null;
        }
        String key = article.getId() + "/" + overlay.id;
        synchronized (_overlayViewModels) {
            Object viewModel = _overlayViewModels.get(key);
            if (viewModel == null) {
                viewModel = new VideoOverlayViewModel((VideoOverlay) overlay);
                _overlayViewModels.put(key, viewModel);
            }
            return viewModel;
        }
    }
}
