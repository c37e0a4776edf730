/*
 * Opens two SQLite databases through one SQLiteOpenHelper, and every callback branches on
 * helperType, which each constructor sets to 0 or 1. getWritableDatabase wraps the framework open
 * with recovery: on a SQLiteException it deletes the database file and opens it once more. Type 0
 * adds a one-hour backoff through the owner's failureTracker and rethrows if recovery fails. Type
 * 1 rethrows lock errors and returns null if recovery fails. onCreate and onOpen hand the schema
 * work to SchemaUtils, and the upgrade and downgrade hooks do nothing.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

/**
 * The library half of app/core/ThreadDatabase.java, kept out of the build: the Firebase measurement
 * helper types 0 and 1 (google_app_measurement.db, google_app_measurement_local.db), which the
 * shrinker merged with the app's history.db helper (type 2). Their members and branches stand here
 * unchanged, in the same places of the same methods.
 */
public final class ThreadDatabase extends SQLiteOpenHelper {

  /**
   * Holds an ActivityRef for type 0 or a LocalMeasurementContext for type 1; each callback casts
   * it to the class that matches helperType, so the two must always be set together, as both
   * constructors do.
   */
  public Object owner;

  /**
   * Each constructor picks one of three files and schemas, and helperType chooses the branch in
   * every callback.
   */
  public ThreadDatabase(ActivityRef owner, Context context) {
    // The null argument selects the default cursor factory, and the schema version is fixed at 1
    // for this file.
    super(context, "google_app_measurement.db", null, 1);
    helperType = 0;
    this.owner = owner;
  }

  public ThreadDatabase(LocalMeasurementContext appMeasurementSdk, Context context) {
    // Uses a separate file from type 0, also at version 1, so the two helpers never share tables.
    super(context, "google_app_measurement_local.db", null, 1);
    helperType = 1;
    owner = appMeasurementSdk;
  }

  private final void skipUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  private final void skipDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  private final void skipLocalUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  private final void skipLocalDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    switch (helperType) {
      case 0: {
        ActivityRef store = (ActivityRef) owner;
        // 直前の失敗から1時間以内は開き直さない
        if (store.failureTracker.failureTime != 0L
            && SystemClock.elapsedRealtime() - store.failureTracker.failureTime < 3600000L) {
          // failureTime 0 means no failure is recorded. For example, a failure recorded at
          // elapsedRealtime 10,000 ms blocks a call at 3,000,000 ms (difference 2,990,000 <
          // 3,600,000), while a call at 3,610,000 ms goes ahead. elapsedRealtime counts from boot,
          // so wall-clock changes do not shorten or extend the wait.
          throw new SQLiteException("Database open failed");
        }
        SQLiteDatabase result;
        try {
          result = super.getWritableDatabase();
        } catch (SQLiteException e) {
          // The time is stamped before recovery is tried, so if the second open also fails, the
          // one-hour backoff holds for later calls.
          store.failureTracker.failureTime = SystemClock.elapsedRealtime();
          store.logger().error.log("Opening the database failed, dropping and recreating it");
          // Opening failed, so the file is deleted and opened again from scratch; all stored
          // measurement data is lost.
          if (!((ContextHolder) store.appContext).context.getDatabasePath("google_app_measurement.db").delete()) {
            // A failed delete is only logged; the second open still runs, against whatever file is
            // left.
            store.logger().error.logWithValue("google_app_measurement.db", "Failed to delete corrupted db file");
          }
          try {
            result = super.getWritableDatabase();
            // Clears the backoff only after the recreated database opens.
            store.failureTracker.failureTime = 0L;
          } catch (SQLiteException e2) {
            store.logger().error.logWithValue(e2, "Failed to open freshly created database");
            // The exception reaches the caller, and failureTime stays set from the first failure,
            // so calls for the next hour throw without trying to open.
            throw e2;
          }
        }
        return result;
      }
      case 1: {
        // Unlike type 0, this branch has no backoff, so every call after a failure tries the open,
        // delete and reopen sequence again.
        LocalMeasurementContext messages = (LocalMeasurementContext) owner;
        SQLiteDatabase result;
        try {
          result = super.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
          throw e;
        } catch (SQLiteException e) {
          messages.logger().error.log("Opening the local database failed, dropping and recreating it");

          // A failed delete is logged, and the second open is still tried.
          if (!((ContextHolder) messages.appContext).context.getDatabasePath("google_app_measurement_local.db").delete()) {
            messages.logger().error.logWithValue("google_app_measurement_local.db", "Failed to delete corrupted local db file");
          }

          try {
            result = super.getWritableDatabase();
          } catch (SQLiteException e2) {
            messages.logger().error.logWithValue(e2, "Failed to open local database. Events will bypass local storage");
            // Callers of this helper type must handle a null database when the second open fails
            // too.
            result = null;
          }
        }
        return result;
      }
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    // The framework calls this only when the file has no schema version yet, which includes the
    // fresh file made after a delete in getWritableDatabase.
    switch (helperType) {
      case 0:
        SchemaUtils.onDatabaseCreated(((ActivityRef) owner).logger(), db);
        return;
      case 1:
        SchemaUtils.onDatabaseCreated(((LocalMeasurementContext) owner).logger(), db);
        return;
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // This override stops the default SQLiteOpenHelper downgrade, which throws. A file with a
    // higher stored version then opens without error for both types.
    switch (helperType) {
      case 0:
      case 1:
        break;
    }
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    switch (helperType) {
      case 0: {
        ActivityRef owner = (ActivityRef) this.owner;
        // Runs on every open; each table is created only if it does not exist yet.
        SchemaUtils.createTables(owner.logger(), db, "events", "CREATE TABLE IF NOT EXISTS events ( app_id TEXT NOT NULL, name TEXT NOT NULL, lifetime_count INTEGER NOT NULL, current_bundle_count INTEGER NOT NULL, last_fire_timestamp INTEGER NOT NULL, PRIMARY KEY (app_id, name)) ;", "app_id,name,lifetime_count,current_bundle_count,last_fire_timestamp", ActivityRef.eventsColumns);
        SchemaUtils.createTables(owner.logger(), db, "conditional_properties", "CREATE TABLE IF NOT EXISTS conditional_properties ( app_id TEXT NOT NULL, origin TEXT NOT NULL, name TEXT NOT NULL, value BLOB NOT NULL, creation_timestamp INTEGER NOT NULL, active INTEGER NOT NULL, trigger_event_name TEXT, trigger_timeout INTEGER NOT NULL, timed_out_event BLOB,triggered_event BLOB, triggered_timestamp INTEGER NOT NULL, time_to_live INTEGER NOT NULL, expired_event BLOB, PRIMARY KEY (app_id, name)) ;", "app_id,origin,name,value,active,trigger_event_name,trigger_timeout,creation_timestamp,timed_out_event,triggered_event,triggered_timestamp,time_to_live,expired_event", null);
        SchemaUtils.createTables(owner.logger(), db, "user_attributes", "CREATE TABLE IF NOT EXISTS user_attributes ( app_id TEXT NOT NULL, name TEXT NOT NULL, set_timestamp INTEGER NOT NULL, value BLOB NOT NULL, PRIMARY KEY (app_id, name)) ;", "app_id,name,set_timestamp,value", ActivityRef.userAttributesColumns);
        SchemaUtils.createTables(owner.logger(), db, "apps", "CREATE TABLE IF NOT EXISTS apps ( app_id TEXT NOT NULL, app_instance_id TEXT, gmp_app_id TEXT, resettable_device_id_hash TEXT, last_bundle_index INTEGER NOT NULL, last_bundle_end_timestamp INTEGER NOT NULL, PRIMARY KEY (app_id)) ;", "app_id,app_instance_id,gmp_app_id,resettable_device_id_hash,last_bundle_index,last_bundle_end_timestamp", ActivityRef.appsColumns);
        // queue and raw_events have no primary key, so repeated rows with equal values are all
        // kept.
        SchemaUtils.createTables(owner.logger(), db, "queue", "CREATE TABLE IF NOT EXISTS queue ( app_id TEXT NOT NULL, bundle_end_timestamp INTEGER NOT NULL, data BLOB NOT NULL);", "app_id,bundle_end_timestamp,data", ActivityRef.queueColumns);
        SchemaUtils.createTables(owner.logger(), db, "raw_events_metadata", "CREATE TABLE IF NOT EXISTS raw_events_metadata ( app_id TEXT NOT NULL, metadata_fingerprint INTEGER NOT NULL, metadata BLOB NOT NULL, PRIMARY KEY (app_id, metadata_fingerprint));", "app_id,metadata_fingerprint,metadata", null);
        SchemaUtils.createTables(owner.logger(), db, "raw_events", "CREATE TABLE IF NOT EXISTS raw_events ( app_id TEXT NOT NULL, name TEXT NOT NULL, timestamp INTEGER NOT NULL, metadata_fingerprint INTEGER NOT NULL, data BLOB NOT NULL);", "app_id,name,timestamp,metadata_fingerprint,data", ActivityRef.rawEventsColumns);
        SchemaUtils.createTables(owner.logger(), db, "event_filters", "CREATE TABLE IF NOT EXISTS event_filters ( app_id TEXT NOT NULL, audience_id INTEGER NOT NULL, filter_id INTEGER NOT NULL, event_name TEXT NOT NULL, data BLOB NOT NULL, PRIMARY KEY (app_id, event_name, audience_id, filter_id));", "app_id,audience_id,filter_id,event_name,data", ActivityRef.eventFiltersColumns);
        SchemaUtils.createTables(owner.logger(), db, "property_filters", "CREATE TABLE IF NOT EXISTS property_filters ( app_id TEXT NOT NULL, audience_id INTEGER NOT NULL, filter_id INTEGER NOT NULL, property_name TEXT NOT NULL, data BLOB NOT NULL, PRIMARY KEY (app_id, property_name, audience_id, filter_id));", "app_id,audience_id,filter_id,property_name,data", ActivityRef.propertyFiltersColumns);
        SchemaUtils.createTables(owner.logger(), db, "audience_filter_values", "CREATE TABLE IF NOT EXISTS audience_filter_values ( app_id TEXT NOT NULL, audience_id INTEGER NOT NULL, current_results BLOB, PRIMARY KEY (app_id, audience_id));", "app_id,audience_id,current_results", null);
        SchemaUtils.createTables(owner.logger(), db, "app2", "CREATE TABLE IF NOT EXISTS app2 ( app_id TEXT NOT NULL, first_open_count INTEGER NOT NULL, PRIMARY KEY (app_id));", "app_id,first_open_count", ActivityRef.app2Columns);
        SchemaUtils.createTables(owner.logger(), db, "main_event_params", "CREATE TABLE IF NOT EXISTS main_event_params ( app_id TEXT NOT NULL, event_id TEXT NOT NULL, children_to_process INTEGER NOT NULL, main_event BLOB NOT NULL, PRIMARY KEY (app_id));", "app_id,event_id,children_to_process,main_event", null);
        SchemaUtils.createTables(owner.logger(), db, "default_event_params", "CREATE TABLE IF NOT EXISTS default_event_params ( app_id TEXT NOT NULL, parameters BLOB NOT NULL, PRIMARY KEY (app_id));", "app_id,parameters", null);
        SchemaUtils.createTables(owner.logger(), db, "consent_settings", "CREATE TABLE IF NOT EXISTS consent_settings ( app_id TEXT NOT NULL, consent_state TEXT NOT NULL, PRIMARY KEY (app_id));", "app_id,consent_state", null);
        return;
      }
      case 1:
        // messages has no primary key, so identical type and entry pairs can be stored more than
        // once.
        SchemaUtils.createTables(((LocalMeasurementContext) owner).logger(), db,
          "messages",
          "create table if not exists messages ( type INTEGER NOT NULL, entry BLOB NOT NULL)",
          "type,entry",
          null);
        return;
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Both types stay at version 1, so schema changes for either file come through the per-open
    // checks in onOpen, not through this callback.
    switch (helperType) {
      case 0:
      case 1:
        break;
    }
  }
}
