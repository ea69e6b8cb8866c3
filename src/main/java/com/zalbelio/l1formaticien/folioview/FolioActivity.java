/*
 * Shows one folio and routes the user's touches, menu items and keys to the view controllers.
 * onCreate resolves the folio from the intent extras, either by library id or from a directory and
 * its manifest. It then pins the screen orientation, wires navigation and storage signals, builds
 * the folio view and starts a background lazy parse. The parse's completion handler clears the
 * shared operation field under a lock, and if the parse failed it finishes the activity with a
 * toast. onPause persists the folio on the executor. onDestroy cancels the parse and releases
 * shared resources only when the activity is finishing or changing configuration. A mismatch
 * between the orientation recorded in the view model and the device orientation makes the activity
 * recreate itself.
 */
package com.zalbelio.l1formaticien.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.content.ContentFactory;
import com.zalbelio.l1formaticien.content.MediaPlaybackManager;
import com.zalbelio.l1formaticien.content.RendererFactory;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.foliomodel.SupportedOrientations;
import com.zalbelio.l1formaticien.foliomodel.parser.FolioReaderException;
import com.zalbelio.l1formaticien.foliomodel.parser.FolioXmlReader;
import com.zalbelio.l1formaticien.folioview.controller.FolioViewController;
import com.zalbelio.l1formaticien.folioview.controller.HudViewController;
import com.zalbelio.l1formaticien.folioview.controller.NavigationController;
import com.zalbelio.l1formaticien.folioview.controller.ViewControllerFactory;
import com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureDetector;
import com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureListener;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.folioview.view.FolioDrawerLayout;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.image.BitmapPool;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.operation.FolioParse;
import com.zalbelio.l1formaticien.library.operation.Operation;
import com.zalbelio.l1formaticien.library.operation.OperationFactory;
import com.zalbelio.l1formaticien.model.Article;
import com.zalbelio.l1formaticien.model.ContentImpl;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.FolioPart;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.model.ScrollPosition;
import com.zalbelio.l1formaticien.pdf.PdfManager;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.signal.Signal.Handler;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.DpsActivity;
import com.zalbelio.l1formaticien.utils.ModificationKey;
import com.zalbelio.l1formaticien.utils.StorageLocation;
import com.zalbelio.l1formaticien.utils.StorageUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Activity for displaying folios, i.e., rendering the content and handling user gestures.
 */
public class FolioActivity extends DpsActivity {
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    NavigationController _navigationController;

    @Inject
    ContentFactory _contentFactory;

    @Inject
    FolioXmlReader _folioXmlReader;

    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    FolioViewModel _viewModel;

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    BitmapPool _bitmapPool;

    @Inject
    PdfManager _pdfManager;

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    StorageUtils _storageUtils;
    @Inject
    FolioViewGestureDetector _gestureDetector;

    @Inject
    FolioViewGestureListener _gestureListener;

    /**
     * The lazy parse currently running, or null. onCreate, onDestroy and the completion handler
     * all read or clear it, so every access holds _folioParseOperationLock.
     */
    private FolioParse _folioParseOperation;
    private final Object _folioParseOperationLock = new Object();
    /**
     * Registered with addOnce on each parse's work-done signal, so it fires at most once per
     * started parse.
     */
    private final Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Handler<Operation<FolioParse.Progress>>() {
        @Override
        public void onDispatch(final Operation<FolioParse.Progress> value) {
            String folioId = null;

            // The id is read before the field is cleared so the log can name the folio. If
            // onDestroy already cancelled and cleared the operation, the id stays null and the log
            // prints <unknown>.
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    folioId = _folioParseOperation.getFolioId();
                }
                _folioParseOperation = null;
            }

            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null ? "<unknown>" : folioId);

            Throwable throwable = value.getThrowable();
            // A successful parse only clears the field. Only a thrown error ends the activity,
            // through postParseError.
            if (throwable != null) {
                postParseError(throwable);
            }
        }
    };

    private FolioViewController _folioViewController;
    private HudViewController _hudController;
    private MenuItem _backButton = null;
    /**
     * True when the orientation lock requested in onCreate differs from the device's current
     * orientation. In that case onCreate stops early, and onDestroy skips removing the navigation
     * handlers, which were never added.
     */
    private boolean _activityNeedsRotation = false;
    /**
     * Root view of the folio controller. It stays null until onCreate gets past its early returns,
     * which is why toggleToc checks it.
     */
    private FolioDrawerLayout _contentView = null;

    public FolioActivity() {
        // Injection happens here rather than in onCreate, so the fields are already usable when
        // the framework calls any lifecycle method.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // A null folio, or one not marked viewable, ends the activity before any controller or
        // signal handler is set up.
        Folio folio = getFolioFromExtras(extras);
        if (folio == null || !folio.isViewable()) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
            finish();
            return;
        }

        _viewModel.setCurrentFolio(folio);

        // When storage changes, the activity closes if the volume holding the current folio is
        // gone or no longer writable. A folio built from a directory has volume id "internal", so
        // that is the id looked up for it.
        _storageChangedHandler = new Handler<Void>() {
            @Override
            public void onDispatch(Void value) {
                Folio folioToCheck = _viewModel.getCurrentFolio();
                if (folioToCheck != null) {
                    StorageLocation location = _storageUtils.getLocation(folioToCheck.getVolumeId());
                    if (location == null || !location.canWrite()) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
                        finish();
                    }
                }
            }
        };

        // This is added before the orientation checks, so even an activity that finishes or
        // rotates early has the handler; onDestroy removes it when finishing or changing
        // configuration.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        _hudController = _controllerFactory.createHudViewController(this, folio);
        _hudController.hideHud();
        SupportedOrientations orientationsToRequest = _viewModel.getOrientationToRequest();
        // NONE means the folio supports no orientation, so it cannot be shown and the user only
        // gets a toast.
        if (orientationsToRequest == SupportedOrientations.NONE) {
            DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.folioUnreadableContent));
            finish();
            return;
        }

        Orientation originalOrientation = _deviceUtils.getCurrentOrientation();

        // Example: a PORTRAIT_ONLY folio opened while the device is in LANDSCAPE sets the flag to
        // true. Any request other than the two single-orientation ones leaves the flag false.
        if (orientationsToRequest == SupportedOrientations.PORTRAIT_ONLY) {
            _activityNeedsRotation = originalOrientation == Orientation.LANDSCAPE;
        }
        else if (orientationsToRequest == SupportedOrientations.LANDSCAPE_ONLY) {
            _activityNeedsRotation = originalOrientation == Orientation.PORTRAIT;
        }
        _deviceUtils.setRequestedOrientation(this, orientationsToRequest, true);

        if (_activityNeedsRotation) {
            // device rotation will force recreation of this activity, so all initialization will be done by the
            // 'reincarnated' activity, so we simply return.
            return;
        }

        // Makes the hardware volume keys adjust the music stream while the folio is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _navigationController.setCurrentFolio(folio);
        // These two handlers keep the back menu item in step with the navigation history.
        // onDestroy removes them unless _activityNeedsRotation skipped this step.
        _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
        _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

        _folioViewController = _controllerFactory.createFolioController(folio, this);
        View view = _folioViewController.getView();
        // The controller's view must be a FolioDrawerLayout, or this cast throws. The drawer is
        // what toggleToc opens and closes.
        _contentView = (FolioDrawerLayout) view;
        setContentView(view);
        // we do this here so that a configuration change will trigger recreation of the controller
        _viewModel.setCurrentOrientation(originalOrientation);
        _gestureListener.setRoot(_contentView);

        // Receives only the single taps that no content view consumed. Such a tap first dismisses
        // the soft keyboard and clears focus, then toggles the HUD. The tap counts as handled only
        // when a HUD controller exists. Double taps are always left unhandled.
        _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                boolean retValue = false;
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    im.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    focusedView.clearFocus();
                }

                if (_hudController != null) {
                    if (_hudController.hudIsVisible()) {
                        _hudController.hideHud();
                    }
                    else {
                        _hudController.showHud();
                    }
                    retValue = true;
                }

                return retValue;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        String folioId = folio.getId();

        // Choosing the first article to parse. A saved scroll position wins. At the beginning of a
        // right-bound folio, the start is the last article, so with 12 articles the index is 11.
        // Otherwise the index is 0.
        int index = 0;
        if (!folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
            index = folio.getScrollPosition().getFocusIndex();
        }
        else if (folio.isRightBinding()) {
            index = folio.getArticles().size() - 1;
        }

        // Any earlier parse is cancelled before a new one starting at index is created, registered
        // and started. All of this happens under the lock, so the completion handler never sees a
        // half-replaced field.
        synchronized (_folioParseOperationLock) {
            if (_folioParseOperation != null) {
                _folioParseOperation.cancel();
                _folioParseOperation = null;
            }

            _folioParseOperation = _operationFactory.createFolioParse(folio, index);
            _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);

            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
            try {
                _folioParseOperation.start(_executor);
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The HUD is hidden on every resume. Recreation is checked here because the orientation
        // may have changed while the activity was paused or the screen was locked.
        _hudController.hideHud();
        if (shouldRecreate()) {
            recreateActivity();
            return;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Raw touch events go to the gesture detector, and its return value tells Android whether
        // the event was consumed.
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns null whenever no folio can be built. That includes missing extras, an unknown or
     * unparsable library folio, a missing folio_dir, an unreadable manifest or a failed reflective
     * setup. onCreate then finishes, and onNewIntent does nothing.
     */
    private Folio getFolioFromExtras(final Bundle extras) {
        Folio folio;
        if (extras == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER,
                    "Bundle extras are null. Arguments are required to start the folio activity");
            return null;
        }

        // A folioId extra takes precedence. Directory extras are consulted only when it is absent.
        String folioId = extras.getString("folioId");
        if (folioId != null) {
            folio = _libraryModel.getFolios().get(folioId);
            // A library folio known by its folder gets its manifest's articles, orientations and
            // binding before onCreate uses them.
            if (folio != null && folio.getArticles().isEmpty() && folio.getRootUri() != null) {
                try {
                    _folioXmlReader.readArticleList(folio);
                }
                catch (FolioReaderException e) {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    return null;
                }
            }

            return folio;
        }
        else {
            Object folioDirectory = extras.get("folio_dir");
            if (folioDirectory == null) {
                DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
                return null;
            }

            Object scheme = extras.get("folio_scheme");
            String schemeString = scheme instanceof String ? (String) scheme : "file";
            Object manifest = extras.get("folio_manifest");
            String manifestString = manifest instanceof String ? (String) manifest : "Folio.xml";

            Uri rootUri;
            // A Uri extra is used as the root unchanged. Any other object is turned into a string
            // and prefixed with the scheme.
            if (folioDirectory instanceof Uri) {
                rootUri = (Uri) folioDirectory;
            }
            else {
                String rootUriString = schemeString + "://" + folioDirectory.toString();
                rootUri = Uri.parse(rootUriString);
            }

            Uri manifestUri = Uri.withAppendedPath(rootUri, manifestString);
            Context appContext = getApplicationContext();
            InputStream manifestInputStream;

            try {
                manifestInputStream = appContext.getContentResolver().openInputStream(manifestUri);

                folio = _folioXmlReader.readTopLevelFolioXml(manifestInputStream, rootUri);
                try {
                    // The folio's setters require the ModificationKey held in a private field of
                    // ContentImpl, so reflection reads it. The folio and every one of its parts
                    // are marked installed, and the folio is made viewable on the "internal"
                    // volume. This satisfies the viewable check in onCreate.
                    Field modificationKeyField = ContentImpl.class.getDeclaredField("modificationKey");
                    modificationKeyField.setAccessible(true);
                    ModificationKey key = (ModificationKey) modificationKeyField.get(folio);
                    folio.setInstalled(key, true);
                    folio.setViewable(key, true);
                    folio.setVolumeId(key, "internal");
                    Collection<String> folioPartIds = folio.getPartsMap().keySet();
                    for (String folioPartId : folioPartIds) {
                        FolioPart folioPart = folio.getPartsMap().get(folioPartId);
                        folioPart.setInstalled(key, true);
                    }

                    return folio;
                }
                catch (Exception e) {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                }
            }
            catch (FolioReaderException e) {
                // an unreadable manifest yields no folio
            }
            catch (FileNotFoundException e) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
            }

            return null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus restores fullscreen only while the HUD is hidden, so the system bar does
        // not cover a visible HUD.
        if (hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving the folio is handed to the background executor so the database write stays off
        // the UI thread. A failed write is only logged.
        final Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
                    try {
                        folio.persist();
                    }
                    catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing shared state only when finishing or rotating keeps the folio, renderers and
        // bitmaps intact across other destroys. The view model's folio and orientation are cleared
        // so a recreated activity records fresh values in onCreate.
        if (isFinishing() || isChangingConfigurations()) {
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }

            if (_folioViewController != null) {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }

            _rendererFactory.releaseResources();
            _bitmapFactory.releaseResources(false);
            _viewModel.setCurrentFolio(null);
            _viewModel.setCurrentOrientation(null);
            if (!_activityNeedsRotation) {
                _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
            }
            _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        }
    }

    /**
     * Signal handlers may be dispatched off the UI thread, so menu changes are posted to it. The
     * back item is shown only once the menu exists.
     */
    private final Handler<Void> _backStackSavedHandler = new Handler<Void>() {
        @Override
        public void onDispatch(final Void value) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_backButton != null && !_backButton.isVisible()) {
                        _backButton.setVisible(true);
                    }
                }
            });
        }
    };

    private final Handler<Void> _navigatedBackHandler = new Handler<Void>() {
        @Override
        public void onDispatch(final Void value) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The back item is hidden once no earlier reading position remains, and the
                    // HUD timer restarts after every back navigation.
                    if (!_navigationController.canGoToPreviousReadingPosition()) {
                        _backButton.setVisible(false);
                    }
                    _hudController.startHudTimer();
                }
            });
        }
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is built only when onCreate created the folio controller. In that case the
        // about entry is removed, and the back item starts visible only if there is a position to
        // return to.
        if (_folioViewController != null) {
            getMenuInflater().inflate(R.menu.folio, menu);
            menu.removeItem(R.id.action_about);
            _backButton = menu.findItem(R.id.action_back);
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnValue;

        // The home button returns to the library. The other items either step back in reading
        // history, show the about dialog or toggle the table of contents. Unknown items fall
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                _navigationController.gotoLibrary();
                returnValue = true;
                break;
            case R.id.action_back:
                _navigationController.goToLastSavedPosition();
                returnValue = true;
                break;
            case R.id.action_about:
                showAboutDialog();
                returnValue = true;
                break;
            case R.id.action_contents:
                toggleToc();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(this.hashCode()));

        Bundle extras = intent.getExtras();
        Folio newFolio = getFolioFromExtras(extras);

        // The intent is swapped and the activity rebuilt only when a different folio object
        // resolved, or when the isResetActivity extra is true. Without setIntent, the recreated
        // onCreate would read the old extras.
        boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity");

        if ((newFolio != null && newFolio != _viewModel.getCurrentFolio()) ||
                isResetActivity) {
            setIntent(intent);
            recreate();
            return;
        }
    }

    private void postParseError(final Throwable throwable) {
        // The parse's completion handler can run off the UI thread, so the toast and finish are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.folioUnreadableContent));
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(),
                Integer.toHexString(this.hashCode()));

        super.onConfigurationChanged(configuration);
        // Same check as in onResume: the activity is rebuilt only if the new configuration leaves
        // the folio's recorded orientation different from the device's.
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean processingMenuEvent = true;
        switch (keyCode) {
            // The hardware menu key opens or closes the table of contents instead of the options
            // menu, and the key counts as consumed.
            case KeyEvent.KEYCODE_MENU:
                toggleToc();
                break;
            default:
                processingMenuEvent = super.onKeyDown(keyCode, event);
                break;
        }
        return processingMenuEvent;
    }

    /**
     * Toggles the left drawer. The HUD is hidden even when there is no drawer to toggle.
     */
    private void toggleToc() {
        if (_contentView != null) {
            if (_contentView.isDrawerOpen(Gravity.LEFT)) {
                _contentView.closeDrawer(Gravity.LEFT);
            }
            else {
                _contentView.openDrawer(Gravity.LEFT);
            }
        }
        _hudController.hideHud();
    }

    private void showAboutDialog() {
        // The message lists the local storage ids of the folio and of the article at the focus
        // index. The dialog uses the application's current activity as its context, not
        // necessarily this one.
        Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            String message = "Folio ID: " + folio.getLocalStorageId() + "\n";
            Article article = folio.getArticles().get(folio.getScrollPosition().getFocusIndex());
            message = message + "Article ID: " + article.getLocalStorageId();
            Activity activity = MainApplication.getCurrentActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
            else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

	/**
	 * Example: the view model recorded PORTRAIT in onCreate, and the device now reports LANDSCAPE
	 * with the screen on and unlocked, so this returns true. While the keyguard is up it returns
	 * false, and the next onResume checks again.
	 */
	private boolean shouldRecreate() {
		// this is how we know if the screen is actually on
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// recreate only when not under the keyguard, the screen is on and the displayed
		// folio orientation no longer matches the device orientation
		return !isKeyguardRestrictingInput() && powerManager.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation();
	}

	/**
	 * Called from onResume and onConfigurationChanged. The actual recreate then runs later from
	 * the UI-thread queue, after the current callback has returned.
	 */
	private void recreateActivity() {
		// the recreation is posted to the UI thread rather than done immediately
		_threadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				FolioActivity.this.recreate();
			}
		}, 1L, false);
	}

	private boolean isKeyguardRestrictingInput() {
		// Uses the application context's keyguard service. True while the lock screen is
		// restricting input.
		KeyguardManager keyguardManager = (KeyguardManager) MainApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);

		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
		// The folio orientation is the device orientation that onCreate stored in the view model.
		// After onDestroy clears it to null, the two values match only if the device also reports
		// null.
		Orientation currentFolioOrientation = _viewModel.getCurrentOrientation();
		Orientation currentDeviceOrientation = _deviceUtils.getCurrentOrientation();

		return (currentDeviceOrientation == currentFolioOrientation);
	}

	/**
	 * Created in onCreate because it reads the view model and storage helper. It stays null if
	 * onCreate finishes before reaching that step.
	 */
	private Handler<Void> _storageChangedHandler = null;
}
