/*
 * Holds the library's in-memory state: folios keyed by id and subscriptions keyed by hash key,
 * each map loaded lazily from its DAO on first access. It also starts and tracks asynchronous
 * operations. At most one state-changing operation may be registered at a time; registerOperation
 * hands it the current ModificationKey, and the mutators compare keys by identity, so the holder
 * of that key can change folios, subscriptions or the server date. When the operation completes,
 * the key is replaced, invalidating the old one. Changes to sign-in state, the active subscription
 * and the current operation go out as PropertyChange lists on the changed signal.
 */
package com.zalbelio.l1formaticien.library.model;

import com.zalbelio.l1formaticien.auth.AuthenticationProvider;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.library.operation.LibraryUpdate;
import com.zalbelio.l1formaticien.library.operation.Operation;
import com.zalbelio.l1formaticien.library.operation.OperationFactory;
import com.zalbelio.l1formaticien.library.operation.OperationOwner;
import com.zalbelio.l1formaticien.library.operation.SignIn;
import com.zalbelio.l1formaticien.library.operation.SignOut;
import com.zalbelio.l1formaticien.library.operation.Subscribe;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.FolioFactory;
import com.zalbelio.l1formaticien.model.PropertyChange;
import com.zalbelio.l1formaticien.model.Subscription;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.purchasing.PurchasingService;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.signal.collection.SignalingHashMap;
import com.zalbelio.l1formaticien.signal.collection.SignalingMap;
import com.zalbelio.l1formaticien.utils.AssetUtils;
import com.zalbelio.l1formaticien.utils.ModificationKey;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The LibraryModel holds the folios and subscriptions of the library and tracks whether the user
 * is signed in and currently subscribed.
 */
@Singleton
public class LibraryModel implements OperationOwner {

  /**
   * Injected after the constructor runs, so none of these fields may be used from the constructor.
   */
  @Inject
  PersistenceManager _persistenceManager;
  @Inject
  OperationFactory _operationFactory;
  @Inject
  BackgroundExecutor _executor;
  @Inject
  SignalFactory _signalFactory;
  @Inject
  FolioFactory _folioFactory;
  @Inject
  AssetUtils _assetUtils;
  @Inject
  SettingsService _settingsService;

  /**
   * Token compared by identity in validateKey; operationComplete replaces it whenever the
   * state-changing operation finishes, so a key handed out earlier stops working.
   */
  protected ModificationKey _modificationKey = new ModificationKey();
  /**
   * Keyed by operation id and holds every registered operation, state-changing or not; entries
   * leave in operationComplete.
   */
  protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
  protected Operation<?> _currentStateChangingOperation = null;
  final AuthenticationProvider _authenticationProvider;

  /**
   * Set by getAndSet before the load runs, so only the first caller loads; the flag objects also
   * serve as the monitors that make later callers wait for that load. A load that throws is not
   * attempted again.
   */
  private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
  protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

  private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
  private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
  private String _serverLastModifiedDate = null;
  private Subscription _activeSubscription = null;

  /**
   * Attached once to a cancelled LibraryUpdate's removed signal by signOut. _signOut then starts a
   * sign-out only if no other state-changing operation has been registered by that time.
   */
  private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
    @Override
    public void onDispatch(final Operation<Void> operation) {
      // The cancelled update has been removed, so sign out now
      _signOut();
    }
  };

  /**
   * Attached only to the active subscription. An endDate change can make it stop being active, so
   * each such entry in the list triggers a full recompute.
   */
  private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
    @Override
    public void onDispatch(final List<PropertyChange<Subscription>> changes) {
      for (final PropertyChange<Subscription> change : changes) {
        if (change.getPropertyName().equals("endDate")) {
          refreshIsCurrentlySubscribed();
        }
      }
    }
  };

  /**
   * Only the new value arrives, so the old value is reported as its negation.
   */
  private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
    @Override
    public void onDispatch(final Boolean authenticated) {
      _changedSignal.dispatch(PropertyChange
          .createList(LibraryModel.this, "isSignedIn", !authenticated, authenticated));
    }
  };

  private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;

  /**
   * Registers the authentication handler at construction, so sign-in changes are forwarded from
   * the first moment the model exists.
   */
  @Inject
  public LibraryModel(final SignalFactory signalFactory, final AuthenticationProvider authenticationProvider) {
    _changedSignal = signalFactory.createSignal();
    _authenticationProvider = authenticationProvider;

    _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
  }

  /**
   * Get a map of all of the existing folios
   *
   * @return A map of the existing folios
   */
  public SignalingMap<String, Folio> getFolios() {
    final SignalingHashMap<String, Folio> folioMap;
    try {
      // _getFolios handles a failed DAO read itself. Both paths hand back the same _folios map.
      folioMap = _getFolios();
    }
    catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
      return _folios;
    }
    return folioMap;
  }

  private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
    synchronized (_haveLoadedFolios) {
      // Nested locks: the flag monitor serializes the one-time load, and the monitor on this keeps
      // the map fill from interleaving with other synchronized model methods.
      if (!_haveLoadedFolios.getAndSet(true)) {
        synchronized (this) {
          try {
            for (final Folio folio : Folio.getDao()) {
              // Keep a folio that should persist or has a local install. A folio with
              // shouldPersist false and installed version -1 is deleted from the database and left
              // out of the map.
              if (folio.shouldPersist() || folio.getInstalledVersion() > -1) {
                _folios.put(folio.getId(), folio);
              }
              else {
                // Remove from database if we are not supposed to persist and there is no local version
                folio.unpersist();
              }
            }
          }
          catch (final SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
          }
        }
      }
    }
    // Returns the live field rather than a copy, so callers observe later additions and removals
    // through its signals.
    return _folios;
  }

  /**
   * Get a map of all of the existing subscriptions
   *
   * @return A map of the existing subscriptions
   */
  public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
    return _getSubscriptions();
  }

  private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
    synchronized (_haveLoadedSubscriptions) {
      if (!_haveLoadedSubscriptions.getAndSet(true)) {
        try {
          synchronized (this) {
            for (Subscription subscription : Subscription.getDao()) {
              _subscriptions.put(subscription.getHashKey(), subscription);
            }
            // Runs while still holding both monitors. Its own _getSubscriptions call finds the
            // flag already true and the monitors reentrant for this thread, so nothing reloads or
            // deadlocks.
            refreshIsCurrentlySubscribed();
          }
        }
        catch (final SQLException e) {
          DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
      }
    }
    return _subscriptions;
  }

  public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() {
    return _changedSignal;
  }

  /**
   * Alters the LibraryModel by adding the passed-in folios
   *
   * @param modificationKey The modification key
   * @param folios          A List of folios to add
   */
  public void addFolios(final ModificationKey modificationKey, final List<Folio> folios) {
    if (!validateKey(modificationKey)) {
      throw new IllegalArgumentException(
          "You must have the modificationKey in order to modify this item");
    }

    try {
      // Deduplicates by id before touching the shared map; if two folios share an id, the later
      // one in the list wins.
      final Map<String, Folio> updateMap = new HashMap<String, Folio>();
      for (final Folio folio : folios) {
        updateMap.put(folio.getId(), folio);
      }

      // Ensures the lazy load has happened before merging, so the loaded data cannot later
      // overwrite these additions.
      final SignalingHashMap<String, Folio> folioMap = _getFolios();
      synchronized (this) {
        folioMap.putAll(updateMap);
      }
    }
    catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
    }
  }

  /**
   * Alters the LibraryModel by removing the passed-in folios
   *
   * @param modificationKey The modification key
   * @param folios          A List of folios to remove
   */
  public void removeFolios(final ModificationKey modificationKey, final List<Folio> folios) {
    // If the caller lacks the library key, every folio in the list must accept it instead. For
    // example, with folios [a, b] where a accepts and b rejects, the loop breaks at b and the call
    // throws. An empty list without the library key also throws, since hasKey stays false.
    boolean hasKey = validateKey(modificationKey);
    if (!hasKey) {
      // Without the library key, every folio must accept the key
      for (final Folio folio : folios) {
        hasKey = folio.validateKey(modificationKey);
        if (!hasKey) {
          break;
        }
      }
    }
    if (!hasKey) {
      throw new IllegalArgumentException(
          "You must have the modificationKey in order to modify this item");
    }

    try {
      final List<String> removeList = new ArrayList<String>();
      for (final Folio folio : folios) {
        removeList.add(folio.getId());
      }

      final SignalingHashMap<String, Folio> folioMap = _getFolios();
      synchronized (this) {
        // Removes by id, so a folio instance that differs from the stored one but has the same id
        // is still removed.
        folioMap.removeAll(removeList);
      }
    }
    catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
    }
  }

  /**
   * Alters the LibraryModel by adding the passed-in subscriptions
   * @param modificationKey The modification key
   * @param subscriptions A List of subscriptions to add
   */
  public void addSubscriptions(final ModificationKey modificationKey, final List<Subscription> subscriptions) {
    if (!validateKey(modificationKey)) {
      throw new IllegalArgumentException(
          "You must have the modificationKey in order to modify this item");
    }

    final Map<Subscription.SubscriptionHashKey, Subscription> updateMap = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
    for (Subscription subscription : subscriptions) {
      updateMap.put(subscription.getHashKey(), subscription);
    }

    final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionMap = _getSubscriptions();

    synchronized (this) {
      subscriptionMap.putAll(updateMap);
      // Adding subscriptions can change which one has no end date, so the active subscription is
      // recomputed under the same lock.
      refreshIsCurrentlySubscribed();
    }
  }

  /**
   * Alters the LibraryModel by removing the passed-in subscriptions
   * @param modificationKey The modification key
   * @param subscriptions A List of subscriptions to remove
   */
  public void removeSubscriptions(final ModificationKey modificationKey, final List<Subscription> subscriptions) {
    if (!validateKey(modificationKey)) {
      throw new IllegalArgumentException(
          "You must have the modificationKey in order to modify this item");
    }

    final List<Subscription.SubscriptionHashKey> removeList = new ArrayList<Subscription.SubscriptionHashKey>();
    for (Subscription subscription : subscriptions) {
      removeList.add(subscription.getHashKey());
    }

    final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionHashMap = _getSubscriptions();

    synchronized (this) {
      subscriptionHashMap.removeAll(removeList);
      // Removing the active subscription clears or replaces it here.
      refreshIsCurrentlySubscribed();
    }
  }

  public LibraryUpdate update() {
    LibraryUpdate libraryUpdate = null;

    // Returns null when another state-changing operation is registered or the start fails. Callers
    // must handle null.
    if (getCurrentStateChangingOperation() == null) {
      libraryUpdate = _operationFactory.createUpdate(this);
      try {
        libraryUpdate.start(_executor);
      }
      catch (Operation.DoubleStartException e) {
        DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
        libraryUpdate = null;
      }
    }

    return libraryUpdate;
  }

  public SignIn signIn(final String userName, final String password) {
    SignIn signIn = null;

    if (getCurrentStateChangingOperation() == null) {
      signIn = _operationFactory.createSignIn(userName, password, null);
      try {
        signIn.start(_executor);
      }
      catch (Operation.DoubleStartException e) {
        DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
        signIn = null;
      }
    }

    return signIn;
  }

  public SignOut signOut() {
    SignOut signOut = null;

    final Operation<?> currentOperation = getCurrentStateChangingOperation();

    // Without a current operation, sign-out starts immediately and is returned. Otherwise this
    // returns null: a running LibraryUpdate is cancelled and sign-out is deferred, and any other
    // kind of operation leaves the request dropped.
    if (currentOperation == null) {
      signOut = _signOut();
    }
    else {
      // If there is a current operation and it is a Library Update, cancel it and wait to Sign out on complete
      if (currentOperation instanceof LibraryUpdate) {
        ((LibraryUpdate)currentOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
        // The handler is attached before cancel, so a removal signalled during cancel cannot be
        // missed.
        currentOperation.cancel();
      }
    }

    return signOut;
  }

  private SignOut _signOut() {
    SignOut signOut = null;

    if (getCurrentStateChangingOperation() == null) {
      signOut = _operationFactory.createSignOut();
      try {
        signOut.start(_executor);
      }
      catch (Operation.DoubleStartException e) {
        DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
        signOut = null;
      }
    }

    return signOut;
  }

  public Subscribe subscribe(final String googleSku, final PurchasingService.PurchaseResponse purchaseResponse) {
    Subscribe subscribe = null;

    if (getCurrentStateChangingOperation() == null) {
      subscribe = _operationFactory.createSubscribe(this, googleSku, purchaseResponse);
      try {
        subscribe.start(_executor);
      }
      catch (Operation.DoubleStartException e) {
        // Unlike update, signIn and signOut, the created operation is still returned after a
        // DoubleStartException.
        DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
      }
    }

    return subscribe;
  }

  public synchronized boolean validateKey(final ModificationKey modificationKey) {
    // Identity, not equals: only the exact object held in _modificationKey passes.
    return modificationKey == _modificationKey;
  }

  public synchronized Operation<?> getCurrentStateChangingOperation() {
    return _currentStateChangingOperation;
  }

  @Override
  public synchronized void registerOperation(final Operation<?> operation) {
    List<PropertyChange<LibraryModel>> propertyChanges = null;

    // Throws if a second state-changing operation arrives. The key is provided before the change
    // is dispatched, so listeners see an operation that can already mutate the model.
    if (operation.isStateChanging()) {
      if (_currentStateChangingOperation != null) {
        throw new IllegalArgumentException(
            "Cannot add a StateChanging Operation when one already exists");
      }

      _currentStateChangingOperation = operation;

      _currentStateChangingOperation.provideKey(_modificationKey);

      propertyChanges = PropertyChange
          .createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
    }

    _currentOperations.put(operation.getId(), operation);

    if (propertyChanges != null) {
      // Dispatched while this method still holds the model's monitor, so handlers run inside that
      // lock.
      _changedSignal.dispatch(propertyChanges);
    }
  }

  @Override
  public synchronized void operationComplete(final Operation<?> operation) {
    _currentOperations.remove(operation.getId());

    if (_currentStateChangingOperation == operation) {
      _currentStateChangingOperation = null;
      // A fresh key means the finished operation's key now fails validateKey.
      _modificationKey = new ModificationKey();

      final List<PropertyChange<LibraryModel>> propertyChanges = PropertyChange
          .createList(this, "currentStateChangingOperation", operation, null);

      _changedSignal.dispatch(propertyChanges);
    }
  }

  /**
   * Returns the last-modified date string stored for the server, or null if none has been set.
   *
   * @return The stored date string
   */
  public synchronized String getServerLastModifiedDate() {
    return _serverLastModifiedDate;
  }

  /**
   * Sets the last-modified date string stored for the server.
   *
   * @param modificationKey The modification key
   * @param value           The date string
   */
  public void setServerLastModifiedDate(final ModificationKey modificationKey, final String value) {
    // Validation takes the lock on its own, then the write takes it again; the two steps are not
    // one atomic section.
    if (!validateKey(modificationKey)) {
      throw new IllegalArgumentException(
          "You must have the modificationKey in order to modify this item");
    }
    synchronized (this) {
      _serverLastModifiedDate = value;
    }
  }

  public boolean isSignedIn() {
    return _authenticationProvider.isAuthenticated();
  }

  public boolean isCurrentlySubscribed() {
    // Forces the lazy load, so the answer reflects stored subscriptions even before any map
    // access.
    if (!_haveLoadedSubscriptions.get()) {
      _getSubscriptions();
    }

    return (_activeSubscription != null);
  }

  private void refreshIsCurrentlySubscribed() {
    boolean isCurrentlySubscribed = false;
    boolean isChanged = false;

    final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();

    synchronized (this) {
      // The first subscription found with a null end date becomes active. The endDate handler
      // moves from the old active subscription to the new one so that only one is watched.
      for (final Subscription subscription : subscriptions.values()) {
        // A subscription without an end date is the active one
        if (subscription.getEndDate() == null) {
          isCurrentlySubscribed = true;
          if (_activeSubscription != subscription) {
            isChanged = true;
            if (_activeSubscription != null) {
              _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
            }
            _activeSubscription = subscription;
            _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
          }
          break;
        }
      }

      // No subscription lacks an end date, so there is no active subscription any more.
      if (!isCurrentlySubscribed && _activeSubscription != null) {
        isChanged = true;
        _activeSubscription = null;
      }
    }

    if (isChanged) {
      // The old value is always sent as the negation of the new one. Switching directly from
      // active subscription A to B therefore dispatches false to true.
      _changedSignal.dispatch(PropertyChange
          .createList(this, "isCurrentlySubscribed", !isCurrentlySubscribed, isCurrentlySubscribed));
    }
  }

  public void persist() {
    try {
      // Subscriptions are written before folios. An SQLException from loading folios stops the
      // folio pass after the subscriptions are already saved.
      for (final Subscription subscription : _getSubscriptions().values()) {
        subscription.persist();
      }

      for (final Folio folio : _getFolios().values()) {
        folio.persist();
      }
    }
    catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
    }
  }
}
