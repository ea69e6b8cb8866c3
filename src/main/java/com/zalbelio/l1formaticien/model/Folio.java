/*
 * Holds one library folio. Its stored state maps to a row of the folios table, while its articles
 * and parts stay in memory. Every setter and updateWith first checks a modification key, then
 * writes the field, then dispatches a property change only when the value really changed. As an
 * operation owner it admits one state-changing operation at a time, hands it the folio's key on
 * registration and renews the key when that operation completes.
 */
package com.zalbelio.l1formaticien.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.foliomodel.SupportedOrientations;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.operation.BaseFolioDownload;
import com.zalbelio.l1formaticien.library.operation.Operation;
import com.zalbelio.l1formaticien.library.operation.OperationOwner;
import com.zalbelio.l1formaticien.model.vo.FolioDescriptor;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A folio of the library. Its state is a row of the folio table; articles and parts live in memory.
 * Besides its own key, the library's current key may change it.
 */
@DatabaseTable(tableName = "folios")
public class Folio extends ContentImpl<Folio> implements OperationOwner {
  /**
   * Primary key of the folios table; persist and unpersist find the row by it.
   */
  @DatabaseField(id = true)
  private String _id;
  @DatabaseField
  private String _title;
  @DatabaseField
  private String _productId;
  @DatabaseField
  private String _entitlementType;
  @DatabaseField
  private String _subscriberId;
  @DatabaseField
  private String _subscriberType;
  @DatabaseField
  private String _coverUrl;
  @DatabaseField
  private String _rootUri;
  @DatabaseField
  private String _volumeId;
  @DatabaseField
  private boolean _viewable;
  @DatabaseField
  private boolean _free;
  @DatabaseField
  private boolean _installed;
  /**
   * Stays -1 until updateWith applies a descriptor's version.
   */
  @DatabaseField
  private int _installedVersion = -1;
  @DatabaseField
  private int _scrollFocusIndex;
  @DatabaseField
  private boolean _rightBinding;
  @DatabaseField
  private SupportedOrientations _supportedOrientations = SupportedOrientations.BOTH;
  /** Set for library folios (FolioFactory); others are dropped on load unless installed. */
  @DatabaseField
  boolean _shouldPersist;

  /**
   * Volatile so that other threads see a list replaced by setArticles; it is not stored in the
   * table.
   */
  private volatile List<Article> _articles = new ArrayList<Article>();
  /**
   * Parts by id, kept in memory only and not stored in the table.
   */
  private final Map<String, FolioPart> _partsMap = new HashMap<String, FolioPart>();
  /**
   * The state-changing operation that holds this folio's key, or null; guarded by this.
   */
  private Operation<?> _currentStateChangingOperation;

  /** For ORMLite. */
  Folio() {
  }

  public Folio(final String id) {
    _id = id;
  }

  /**
   * Looks up the DAO through the application graph's PersistenceManager on each call.
   */
  public static Dao<Folio, String> getDao() throws SQLException {
    return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(Folio.class);
  }

  public void persist() throws SQLException {
    // Inserts the row, or updates it when a row with this id already exists.
    getDao().createOrUpdate(this);
  }

  public void unpersist() throws SQLException {
    getDao().delete(this);
  }

  @Override
  public boolean validateKey(final ModificationKey key) {
    // Accepts either this folio's own current key or the library model's current key, so an
    // operation that holds the library's key can change the folio too.
    return super.validateKey(key)
        || MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).validateKey(key);
  }

  /**
   * Applies the descriptor's non-null fields (its id names the folio and is not applied).
   *
   * @return true if any property changed; the changes are dispatched together
   */
  public boolean updateWith(final ModificationKey key, final FolioDescriptor d) {
    // Fails with IllegalArgumentException before any field is touched.
    checkKey(key);
    final List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
    // Fields are compared and written under the lock, but the changes are dispatched only after it
    // is released.
    synchronized (this) {
      // Example: a title of B over A records one change from A to B and writes B, while a null
      // title keeps A and records nothing.
      if (differs(changes, "title", _title, d.title)) _title = d.title;
      if (differs(changes, "productId", _productId, d.productId)) _productId = d.productId;
      if (differs(changes, "entitlementType", _entitlementType, d.entitlementType)) _entitlementType = d.entitlementType;
      if (differs(changes, "subscriberId", _subscriberId, d.subscriberId)) _subscriberId = d.subscriberId;
      if (differs(changes, "subscriberType", _subscriberType, d.subscriberType)) _subscriberType = d.subscriberType;
      if (differs(changes, "coverUrl", _coverUrl, d.coverUrl)) _coverUrl = d.coverUrl;
      if (differs(changes, "rootUri", _rootUri, d.rootUri)) _rootUri = d.rootUri;
      if (differs(changes, "isViewable", _viewable, d.viewable)) _viewable = d.viewable;
      if (differs(changes, "isFree", _free, d.isFree)) _free = d.isFree;
      if (differs(changes, "installedVersion", _installedVersion, d.installedVersion)) _installedVersion = d.installedVersion;
    }
    dispatchChanges(changes);
    return !changes.isEmpty();
  }

  private boolean differs(final List<PropertyChange<Folio>> changes, final String name, final Object old, final Object value) {
    // A null value means the descriptor leaves this field as it is; an equal value records
    // nothing.
    if (value == null || value.equals(old)) {
      return false;
    }
    changes.add(new PropertyChange<Folio>(this, name, old, value));
    return true;
  }

  public void setInstalled(final ModificationKey key, final boolean installed) {
    checkKey(key);
    final boolean old = _installed;
    _installed = installed;
    // dispatchChange drops equal old and new values, so setting the same value dispatches nothing.
    dispatchChange("isInstalled", old, installed);
  }

  public void setViewable(final ModificationKey key, final boolean viewable) {
    checkKey(key);
    final boolean old = _viewable;
    _viewable = viewable;
    dispatchChange("isViewable", old, viewable);
  }

  public void setVolumeId(final ModificationKey key, final String volumeId) {
    checkKey(key);
    final String old = _volumeId;
    _volumeId = volumeId;
    dispatchChange("volumeId", old, volumeId);
  }

  public void setArticles(final ModificationKey key, final List<Article> articles) {
    checkKey(key);
    final List<Article> old = _articles;
    _articles = articles;
    // Lists compare element by element, so a new list with the same articles in the same order
    // dispatches nothing.
    dispatchChange("articles", old, articles);
  }

  public void setScrollPosition(final ModificationKey key, final ScrollPosition position) {
    checkKey(key);
    // The old position is rebuilt from the stored index, and only the focus index is stored.
    // ScrollPosition compares by index, so moving from 3 to a position at 3 dispatches nothing.
    final ScrollPosition old = getScrollPosition();
    _scrollFocusIndex = position.getFocusIndex();
    dispatchChange("scrollPosition", old, position);
  }

  public void setRightBinding(final ModificationKey key, final boolean rightBinding) {
    checkKey(key);
    final boolean old = _rightBinding;
    _rightBinding = rightBinding;
    dispatchChange("isRightBinding", old, rightBinding);
  }

  public void setSupportedOrientations(final ModificationKey key, final SupportedOrientations orientations) {
    checkKey(key);
    final SupportedOrientations old = _supportedOrientations;
    _supportedOrientations = orientations;
    dispatchChange("supportedOrientations", old, orientations);
  }

  @Override
  public synchronized void registerOperation(final Operation<?> operation) {
    // Operations that change no state are not tracked and get no key.
    if (operation.isStateChanging()) {
      if (_currentStateChangingOperation != null) {
        // While one state-changing operation holds the key, any other one is refused with this
        // exception, which reaches the caller of Operation.start.
        throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
      }
      _currentStateChangingOperation = operation;
      // Hands over the current key, which stays valid until operationComplete renews it.
      operation.provideKey(getModificationKey());
    }
  }

  @Override
  public synchronized void operationComplete(final Operation<?> operation) {
    // Only the registered state-changing operation clears the slot; any other completion changes
    // nothing.
    if (_currentStateChangingOperation == operation) {
      _currentStateChangingOperation = null;
      // Renewing the key makes the key the finished operation still holds stop validating.
      renewModificationKey();
    }
  }

  public synchronized Operation<?> getCurrentStateChangingOperation() {
    return _currentStateChangingOperation;
  }

  public boolean isDownloading() {
    // True only while the running state-changing operation is a BaseFolioDownload; with none
    // running it is false.
    return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
  }

  @Override
  public String getLocalStorageId() {
    return _id;
  }

  public String getId() {
    return _id;
  }

  public String getTitle() {
    return _title;
  }

  public String getProductId() {
    return _productId;
  }

  public String getEntitlementType() {
    return _entitlementType;
  }

  public String getCoverUrl() {
    return _coverUrl;
  }

  /** The folder holding the folio manifest. */
  public Uri getRootUri() {
    // Stored as a string for the table and parsed on each call; null stays null.
    return _rootUri == null ? null : Uri.parse(_rootUri);
  }

  public String getVolumeId() {
    return _volumeId;
  }

  public boolean isViewable() {
    return _viewable;
  }

  public boolean isFree() {
    return _free;
  }

  public boolean isInstalled() {
    return _installed;
  }

  public int getInstalledVersion() {
    return _installedVersion;
  }

  public boolean shouldPersist() {
    return _shouldPersist;
  }

  public ScrollPosition getScrollPosition() {
    // Built fresh from the stored focus index on each call.
    return new ScrollPosition(_scrollFocusIndex);
  }

  public boolean isRightBinding() {
    return _rightBinding;
  }

  public SupportedOrientations getSupportedOrientations() {
    return _supportedOrientations;
  }

  public List<Article> getArticles() {
    return _articles;
  }

  public Map<String, FolioPart> getPartsMap() {
    return _partsMap;
  }
}
