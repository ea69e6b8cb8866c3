/*
 * Declares the Dagger 1 module behind the application graph. The injects list names the classes
 * the graph may inject or hand out through inject() and get(), and library = true lets providers
 * go unused without failing the graph check. It binds Context to the object passed to the
 * constructor (the application, from MainApplication) and binds AuthenticationProvider to whatever
 * EntitlementService the graph supplies.
 */
package com.zalbelio.l1formaticien;

import android.content.Context;

import com.zalbelio.l1formaticien.auth.AuthenticationProvider;
import com.zalbelio.l1formaticien.content.ContentFactory;
import com.zalbelio.l1formaticien.content.overlays.OverlayFactory;
import com.zalbelio.l1formaticien.entitlement.EntitlementService;
import com.zalbelio.l1formaticien.folioview.FolioActivity;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.image.BitmapPool;
import com.zalbelio.l1formaticien.jsapi.LibraryApiMediator;
import com.zalbelio.l1formaticien.jsapi.ReadingApiMediator;
import com.zalbelio.l1formaticien.library.CoverGridView;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.operation.FolioParse;
import com.zalbelio.l1formaticien.library.operation.LibraryUpdate;
import com.zalbelio.l1formaticien.library.operation.SignIn;
import com.zalbelio.l1formaticien.library.operation.SignOut;
import com.zalbelio.l1formaticien.library.operation.Subscribe;
import com.zalbelio.l1formaticien.library.settings.SettingsActivity;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The application's one Dagger module: every class injected by hand or taken from the graph is
 * listed in injects.
 */
@Module(injects = {
        LibraryActivity.class,
        FolioActivity.class,
        SettingsActivity.class,
        CoverGridView.class,
        LibraryApiMediator.class,
        ReadingApiMediator.class,
        LibraryModel.class,
        FolioViewModel.class,
        PersistenceManager.class,
        LibraryUpdate.class,
        SignIn.class,
        SignOut.class,
        Subscribe.class,
        FolioParse.class,
        ContentFactory.class,
        OverlayFactory.class,
        BitmapPool.class,
        BackgroundExecutor.class,
        ThreadUtils.class
}, library = true)
public class MainModule {
    // Every Context injection in the graph receives this one object for the graph's lifetime.
    private final Context _context;

    public MainModule(Context context) {
        _context = context;
    }

    @Provides
    Context provideContext() {
        return _context;
    }

    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
