package com.zalbelio.l1formaticien.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.entitlement.Entitlement;
import com.zalbelio.l1formaticien.entitlement.EntitlementService;
import com.zalbelio.l1formaticien.entitlement.exceptions.EntitlementException;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.PropertyChange;
import com.zalbelio.l1formaticien.model.Subscription;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ModificationKey;
import com.zalbelio.l1formaticien.utils.StorageUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;
import stubs.PublisherServer;
import stubs.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountOperationsTest {
    private final BackgroundExecutor _executor = new BackgroundExecutor();
    private ObjectGraph _graph;
    private LibraryModel _model;

    @Before
    public void setUp() {
        PublisherServer.ensureStarted();
        _graph = MainApplication.getApplication().getApplicationGraph();
        _model = _graph.get(LibraryModel.class);
    }

    /**
     * The listener is added before the check, and the wait only happens while the operation is
     * still the model's current one. An operation that has already finished therefore returns at
     * once instead of timing out the latch after 10 seconds.
     */
    private <T> void await(final Operation<T> operation) throws InterruptedException {
        final CountDownLatch removed = new CountDownLatch(1);
        operation.getRemovedSignal().add(o -> removed.countDown());
        if (_model.getCurrentStateChangingOperation() == operation) {
            assertTrue(removed.await(10, TimeUnit.SECONDS));
        }
    }

    /** Runs the change with the library's key. */
    private void change(final Consumer<ModificationKey> change) throws Exception {
        // The operation is state-changing, so registering it hands it the model's key. The
        // consumer then runs inside doWork on the executor.
        final Operation<Void> operation = new Operation<Void>(true) {
            @Override
            protected void doWork() {
                change.accept(_key);
            }
        };
        run(operation);
    }

    private void run(final Operation<?> operation) throws Exception {
        // The owner must be set before start, because starting registers the operation with the
        // owner, and the owner supplies the key at that point.
        operation.setOwner(_model);
        operation.start(_executor);
        await(operation);
    }

    private Folio folio(final String id) {
        return _model.getFolios().get(id);
    }

    @Test
    public void updateFollowsTheFeed() throws Exception {
        // The stub feed yields three folios, including summer, spring and autumn. Each one is also
        // written to the database.
        await(_model.update());
        assertEquals(3, _model.getFolios().values().size());
        assertEquals("integrator", folio("summer").getEntitlementType());
        assertTrue(folio("spring").isFree());
        assertTrue(folio("spring").isInstalled()); // the feed gives its folder
        assertEquals(StorageUtils.INTERNAL, folio("spring").getVolumeId());
        assertEquals("http://localhost:8765/covers/spring.png", folio("spring").getCoverUrl());
        assertNotNull(_model.getServerLastModifiedDate());
        assertEquals(3, Folio.getDao().countOf());

        final FolioDescriptor renamed = new FolioDescriptor();
        renamed.title = "Old";
        // The descriptor sets only the title, so updateWith changes nothing else on summer.
        change(key -> folio("summer").updateWith(key, renamed));
        // The server date from the first update is still stored, so this update keeps the local
        // title.
        await(_model.update());
        assertEquals("Old", folio("summer").getTitle()); // not modified since: nothing applied

        // Clearing the server date makes the next update apply the feed in full. That update drops
        // winter, which is not in the feed, but keeps the installed folio, so there are three feed
        // folios plus kept, four in all.
        change(key -> {
            final Folio kept = new Folio("kept");
            kept.setInstalled(key, true);
            _model.addFolios(key, Arrays.asList(new Folio("winter"), kept));
            _model.setServerLastModifiedDate(key, null);
        });
        await(_model.update());
        assertEquals("Summer Issue", folio("summer").getTitle());
        assertNull(folio("winter"));
        assertEquals(4, _model.getFolios().values().size()); // the installed one stays
    }

    @Test
    public void signInReachesListenersOnlyWithAToken() throws Exception {
        final List<Object> signedIn = new ArrayList<Object>();
        // Records the new value of every isSignedIn change, to show that only the successful
        // sign-in publishes one.
        _model.getChangedSignal().add(changes -> {
            for (PropertyChange<LibraryModel> change : changes) {
                if (change.getPropertyName().equals("isSignedIn")) {
                    signedIn.add(change.getNewValue());
                }
            }
        });
        final SignIn wrong = _model.signIn("reader@example.com", "wrong");
        await(wrong);
        assertTrue(wrong.getThrowable().getMessage().contains("InvalidCredentials"));
        final SignIn empty = _model.signIn("reader@example.com", "");
        await(empty);
        assertTrue(empty.getThrowable().getMessage().contains("code -1")); // nothing was sent
        assertFalse(_model.isSignedIn());

        final SignIn ok = _model.signIn("o'neil<&>@example.com", "p&ss<word>"); // version 2: escaped XML
        await(ok);
        assertNull(ok.getThrowable());
        assertTrue(_model.isSignedIn());
        // Exactly one change, to true, was published, so the two failed attempts published
        // nothing.
        assertEquals(Arrays.asList(true), signedIn);
    }

    @Test
    public void signOutOnlineReconcilesEntitlements() throws Exception {
        await(_model.update());
        await(_model.signIn("reader@example.com", "secret"));
        await(_model.signOut());
        assertFalse(_model.isSignedIn());
        // Online, the signed-out entitlement list replaces each folio's type: summer becomes
        // promotion and autumn an empty string. The database row is updated to match.
        assertEquals("promotion", folio("summer").getEntitlementType()); // the signed-out list
        assertEquals("", folio("autumn").getEntitlementType());
        assertEquals("promotion", Folio.getDao().queryForId("summer").getEntitlementType());
    }

    @Test
    public void signOutOfflineClearsIntegratorEntitlements() throws Exception {
        await(_model.update());
        final ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityManager reports the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        await(_model.signOut());
        assertOnlyIntegratorCleared();
    }

    @Test
    public void signOutEntitlementErrorClearsIntegratorEntitlements() throws Exception {
        await(_model.update());
        final SignOut signOut = _graph.get(SignOut.class);
        // This replacement service fails on every entitlement fetch. Sign-out is expected to take
        // the same fallback path it takes when offline.
        signOut._entitlementService = new EntitlementService(null, null, null, null, null, new SignalFactory()) {
            @Override
            public List<Entitlement> getEntitlements() throws EntitlementException {
                throw new EntitlementException("down");
            }
        };
        run(signOut);
        assertOnlyIntegratorCleared();
    }

    /**
     * In the fallback, summer's integrator type becomes an empty string, both in memory and in its
     * row, while autumn's type stays null.
     */
    private void assertOnlyIntegratorCleared() throws Exception {
        assertEquals("", folio("summer").getEntitlementType());
        assertNull(folio("autumn").getEntitlementType());
        assertEquals("", Folio.getDao().queryForId("summer").getEntitlementType());
    }

    @Test
    public void contentViewerSignOutDropsFoliosNotInstalled() throws Exception {
        await(_model.update());
        final SignOut signOut = _graph.get(SignOut.class);
        // With the content-viewer setting on, sign-out drops every folio that is not installed.
        // Only spring, which the feed marks as installed, is left, and the dropped rows are
        // deleted.
        signOut._settingsService = new SettingsService() {
            @Override
            public boolean isAdobeContentViewer() {
                return true;
            }
        };
        run(signOut);
        // The keys are taken from a clone of the signaling map rather than from the live map.
        assertEquals(Collections.singleton("spring"), _model.getFolios().clone().keySet());
        assertEquals(1, Folio.getDao().countOf());
        await(_model.update()); // the whole feed again
        assertEquals(3, _model.getFolios().values().size());
    }

    @Test
    public void signOutDuringAnUpdateCancelsItAndFollows() throws Exception {
        await(_model.signIn("reader@example.com", "secret"));
        final CountDownLatch signOutDone = new CountDownLatch(1);
        // Counts down when a change's old value is a SignOut, meaning the sign-out operation has
        // just stopped being the current one.
        _model.getChangedSignal().add(changes -> {
            if (changes.get(0).getOldValue() instanceof SignOut) {
                signOutDone.countDown();
            }
        });
        synchronized (_model) { // the update cannot read the model before it is cancelled
            // The first update starts and becomes the current operation, so the second update
            // returns null. signOut also returns null, yet the test still expects the update to be
            // cancelled and a sign-out to run after it.
            assertNotNull(_model.update());
            assertNull(_model.update()); // one state-changing operation at a time
            assertNull(_model.signOut());
        }
        assertTrue(signOutDone.await(10, TimeUnit.SECONDS));
        assertFalse(_model.isSignedIn());
        // Folios stay empty because the cancelled update applied nothing before the sign-out.
        assertTrue(_model.getFolios().values().isEmpty());
    }

    @Test
    public void subscribeRecordsOnlyCompletedPurchases() throws Exception {
        final StoreStandIn store = new StoreStandIn();
        // The purchase is not paid yet, so Subscribe fails and no subscription is recorded. After
        // markPaid, a new purchase succeeds and stores exactly one row.
        final Subscribe unpaid = _model.subscribe("sku.year", store.purchase("sku.year"));
        await(unpaid);
        assertNotNull(unpaid.getThrowable());
        assertFalse(_model.isCurrentlySubscribed());

        store.markPaid("sku.year");
        final Subscribe paid = _model.subscribe("sku.year", store.purchase("sku.year"));
        await(paid);
        assertNull(paid.getThrowable());
        assertTrue(_model.isCurrentlySubscribed());
        assertEquals(1, Subscription.getDao().countOf());
    }
}
