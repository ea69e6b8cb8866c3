/*
 * Checks the library model's key-guarded mutation, its persistence and its subscription state
 * under Robolectric. setUp registers a KeyHolder operation with the application's model so that
 * the operation receives the model's current ModificationKey. The tests then read that key to call
 * the model's setters directly. One test shows that changes made with a key the model never issued
 * are refused, and that a key goes stale once its operation completes. Another persists the model
 * and builds a fresh LibraryModel to see what it reads back. A third follows subscription end
 * dates.
 */
package com.zalbelio.l1formaticien.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.library.operation.Operation;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.FolioFactory;
import com.zalbelio.l1formaticien.model.Subscription;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LibraryModelTest {
  /** A state-changing operation that only keeps the key its owner hands it. */
  static class KeyHolder extends Operation<Void> {
    KeyHolder() { super(true); }
    @Override protected void doWork() { }
    /**
     * Exposes the protected key the owner handed over at registration, so tests can change the
     * model outside doWork.
     */
    ModificationKey key() { return _key; }
  }

  private LibraryModel _model;
  private KeyHolder _op;

  @Before
  public void setUp() {
    _model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
    _op = new KeyHolder();
    // Each test reads its key from _op after this call, so registration must come first.
    _model.registerOperation(_op);
  }

  private static FolioDescriptor descriptor(String id, Integer installedVersion) {
    FolioDescriptor d = new FolioDescriptor();
    d.id = id;
    d.installedVersion = installedVersion;
    return d;
  }

  @Test
  public void theModificationKeyGuardsEveryChange() {
    ModificationKey stray = new ModificationKey();
    Folio folio = new FolioFactory().createFolio(descriptor("a", null));
    Subscription subscription = new Subscription("sku", new Date(), null);
    // Each change uses a key the model never issued and must throw IllegalArgumentException. The
    // asserts after the loop confirm that none of them left an effect.
    Runnable[] changes = {
        () -> _model.addFolios(stray, Arrays.asList(folio)),
        () -> _model.removeFolios(stray, Collections.<Folio>emptyList()),
        () -> _model.addSubscriptions(stray, Arrays.asList(subscription)),
        () -> _model.setServerLastModifiedDate(stray, "date"),
    };
    for (Runnable change : changes) {
      try {
        change.run();
        fail("a change without the key went through");
      }
      catch (IllegalArgumentException expected) {
      }
    }
    assertTrue(_model.getFolios().values().isEmpty());
    assertNull(_model.getServerLastModifiedDate());

    ModificationKey key = _op.key();
    _model.addFolios(key, Arrays.asList(folio));
    _model.setServerLastModifiedDate(key, "date");
    assertEquals(folio, _model.getFolios().get("a"));
    assertEquals("date", _model.getServerLastModifiedDate());

    // Once the operation completes its key is stale.
    _model.operationComplete(_op);
    // Completing the operation makes the key it held fail validation, so an operation cannot keep
    // changing the model after it ends.
    assertFalse(_model.validateKey(key));
  }

  @Test
  public void firstReadLoadsFromTheDatabaseDroppingFoliosThatShouldNotPersist() throws Exception {
    ModificationKey key = _op.key();
    Folio library = new FolioFactory().createFolio(descriptor("library", null));
    Folio installed = new Folio("installed");
    installed.updateWith(key, descriptor("installed", 3));
    Folio stray = new Folio("stray");
    // Three folios are stored: one made by the factory, one with installed version 3, and one
    // plain Folio. The restart is expected to keep the first two and delete the plain one.
    _model.addFolios(key, Arrays.asList(library, installed, stray));
    _model.addSubscriptions(key, Arrays.asList(new Subscription("sku", new Date(), null)));
    _model.persist();
    // persist writes all three rows; the dropping happens when the database is read, not when it
    // is written.
    assertEquals(3, Folio.getDao().countOf());

    // A fresh model, as at the next start, reads the database.
    LibraryModel restarted = new LibraryModel(new SignalFactory(), _model._authenticationProvider);
    assertEquals(2, restarted.getFolios().values().size());
    assertEquals(3, restarted.getFolios().get("installed").getInstalledVersion());
    assertTrue(restarted.getFolios().get("library").shouldPersist());
    assertNull(Folio.getDao().queryForId("stray"));
    assertTrue(restarted.isCurrentlySubscribed());
  }

  @Test
  public void isCurrentlySubscribedFollowsEndDates() {
    ModificationKey key = _op.key();
    assertFalse(_model.isCurrentlySubscribed());
    // This subscription ended 1000 ms after the epoch, so it does not make the user currently
    // subscribed.
    _model.addSubscriptions(key, Arrays.asList(new Subscription("old", new Date(0), new Date(1000))));
    assertFalse(_model.isCurrentlySubscribed());

    // A null end date leaves the subscription open-ended, which counts as current.
    Subscription active = new Subscription("sku", new Date(), null);
    _model.addSubscriptions(key, Arrays.asList(active));
    assertTrue(_model.isCurrentlySubscribed());

    // Setting the end date to the present moment ends the subscription by the time of the next
    // check.
    active.setEndDate(key, new Date());
    assertFalse(_model.isCurrentlySubscribed());
  }
}
