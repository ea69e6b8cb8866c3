/*
 * Holds one subscription row, stored through ORMLite in the "subscriptions" table, with the DAO
 * fetched from the application graph's PersistenceManager on each call. SubscriptionHashKey
 * identifies the subscription by product id and start date, so the end date can change without
 * changing the key. setEndDate first checks the caller's key with LibraryModel, then swaps the end
 * date under the object's lock. It tells listeners on the changed signal only when the value
 * really differs.
 */
package com.zalbelio.l1formaticien.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ModificationKey;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * A subscription to the publication's product. A subscription without an end date is active.
 */
@DatabaseTable(tableName = "subscriptions")
public class Subscription {
  /**
   * Database-assigned row key; it is the Integer id of the DAO, which createOrUpdate uses to tell
   * an insert from an update.
   */
  @DatabaseField(generatedId = true)
  private int _rowId;
  @DatabaseField
  private String _productId;
  @DatabaseField
  private Date _startDate;
  @DatabaseField
  private Date _endDate;

  /**
   * Carries no DatabaseField annotation, so it is never stored; each dispatch is a list of
   * PropertyChange built by setEndDate.
   */
  private final SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Subscription>>>();

  /** For ORMLite. */
  Subscription() {
  }

  public Subscription(final String productId, final Date startDate, final Date endDate) {
    _productId = productId;
    _startDate = startDate;
    _endDate = endDate;
  }

  /**
   * Looked up on every call, not cached; any SQLException from getDao reaches the caller.
   */
  public static Dao<Subscription, Integer> getDao() throws SQLException {
    return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(Subscription.class);
  }

  public void persist() throws SQLException {
    getDao().createOrUpdate(this);
  }

  /**
   * Leaves out the end date and row id, so two subscriptions to the same product with equal start
   * Dates get equal keys.
   */
  public SubscriptionHashKey getHashKey() {
    return new SubscriptionHashKey(_productId, _startDate);
  }

  public synchronized Date getEndDate() {
    return _endDate;
  }

  /** Ends (or, with null, reopens) the subscription; needs the library's current key. */
  public void setEndDate(final ModificationKey key, final Date endDate) {
    // Checked before anything changes, so a rejected key leaves the end date untouched and
    // dispatches nothing.
    if (!MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).validateKey(key)) {
      throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
    }
    final Date old;
    // The lock covers only the swap, so handlers run without holding this object's monitor; it
    // pairs with the synchronized getEndDate.
    synchronized (this) {
      old = _endDate;
      _endDate = endDate;
    }
    // Objects.equal accepts nulls: null to null dispatches nothing, while null to a date (or back)
    // dispatches one change.
    if (!Objects.equal(old, endDate)) {
      _changedSignal.dispatch(PropertyChange.createList(this, "endDate", old, endDate));
    }
  }

  public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
    return _changedSignal;
  }

  /** Identifies a subscription in the library: its product and start date. */
  public static class SubscriptionHashKey {
    private final String _productId;
    private final Date _startDate;

    private SubscriptionHashKey(final String productId, final Date startDate) {
      _productId = productId;
      _startDate = startDate;
    }

    @Override
    public boolean equals(final Object o) {
      // instanceof is false for null, so equals(null) returns false.
      if (!(o instanceof SubscriptionHashKey)) {
        return false;
      }
      final SubscriptionHashKey other = (SubscriptionHashKey) o;
      return Objects.equal(_productId, other._productId) && Objects.equal(_startDate, other._startDate);
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields that equals compares, so equal keys land in the same bucket.
      return Objects.hashCode(_productId, _startDate);
    }
  }
}
