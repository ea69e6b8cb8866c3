/*
 * Holds the injected shared dependencies and passes them to the package-private constructors of
 * the HUD and folio view controllers, so an activity supplies only itself and its folio. Every
 * controller it creates shares the one navigation controller.
 */
package com.zalbelio.l1formaticien.folioview.controller;

import android.app.Activity;

import com.zalbelio.l1formaticien.content.ContentFactory;
import com.zalbelio.l1formaticien.content.overlays.OverlayFactory;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the controllers of a folio activity with their dependencies.
 */
@Singleton
public class ViewControllerFactory {
    @Inject
    NavigationController _navigationController;
    @Inject
    ContentFactory _contentFactory;
    @Inject
    OverlayFactory _overlayFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    ThreadUtils _threadUtils;

    @Inject
    public ViewControllerFactory() {
    }

    public HudViewController createHudViewController(final Activity activity, final Folio folio) {
        return new HudViewController(activity, folio, _navigationController, _threadUtils);
    }

    /**
     * Takes the folio before the activity, unlike the HUD method; each call makes a new controller
     * that subscribes to the shared navigation controller, so each needs its own onDestroy.
     */
    public FolioViewController createFolioController(final Folio folio, final Activity activity) {
        return new FolioViewController(folio, activity, _navigationController, _contentFactory, _overlayFactory, _folioViewUtils, _deviceUtils,
                _threadUtils);
    }
}
