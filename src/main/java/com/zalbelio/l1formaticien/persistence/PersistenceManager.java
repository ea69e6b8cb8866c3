/*
 * Opens the app's SQLite file "library.db" through ORMLite's open helper. On first creation it
 * builds the Folio and Subscription tables. When the schema version differs it drops both tables
 * and builds them again, so stored rows are lost. Model classes such as Subscription get their
 * DAOs from this singleton.
 */
package com.zalbelio.l1formaticien.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.model.Subscription;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's SQLite database, holding the folio and subscription tables (ORMLite).
 */
@Singleton
public class PersistenceManager extends OrmLiteSqliteOpenHelper {
  private static final String DATABASE_NAME = "library.db";
  /**
   * Raising this makes the next open call onUpgrade, which empties both tables.
   */
  private static final int DATABASE_VERSION = 1;

  @Inject
  public PersistenceManager(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
    try {
      // A failure is logged and rethrown unchecked, so opening the database fails instead of going
      // on without tables.
      TableUtils.createTable(connectionSource, Folio.class);
      TableUtils.createTable(connectionSource, Subscription.class);
    }
    catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Could not create the database tables");
      throw new IllegalStateException(e);
    }
  }

  /** A schema change starts the tables afresh. */
  @Override
  public void onUpgrade(final SQLiteDatabase database, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
    try {
      // The true flag ignores errors such as a missing table, so the upgrade still reaches the
      // rebuild.
      TableUtils.dropTable(connectionSource, Folio.class, true);
      TableUtils.dropTable(connectionSource, Subscription.class, true);
    }
    catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Could not drop the database tables");
      throw new IllegalStateException(e);
    }
    // Rebuilds with the same code as a fresh install, so any failure there is thrown the same way.
    onCreate(database, connectionSource);
  }
}
