/*
 * Implements the abstract Room database with two tables, `zipline_instance_table` and
 * `zipline_store_table`, and hands out one lazily built DAO per table, each bound to this
 * database. createOpenHelper wires a RoomOpenHelper delegate that creates or drops the tables,
 * stores the schema identity hash in room_master_table, runs registered callbacks and checks on
 * open that the live columns match the expected ones. onOpen keeps the connection in mDatabase and
 * starts the invalidation tracker, which watches both tables by name. clearAllTables empties both
 * tables in one transaction and then compacts the file.
 */
package com.evrovia.allpointsrewards.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao;
import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao_Impl;
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao;
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PersistentDatabase_Impl extends PersistentDatabase {
    /**
     * Cached DAOs, volatile so the unlocked null check in each accessor sees a fully built object
     * published by another thread.
     */
    private volatile ZiplineInstanceDao ziplineInstanceDao;
    private volatile ZiplineStoreDao ziplineStoreDao;

    @Override // com.evrovia.allpointsrewards.core.database.PersistentDatabase
    public ZiplineInstanceDao ziplineInstanceDao() {
        ZiplineInstanceDao dao;
        if (this.ziplineInstanceDao != null) {
            return this.ziplineInstanceDao;
        }
        // Double-checked locking: the second check stops two threads that both saw null from each
        // building a DAO, so all callers share one instance.
        synchronized (this) {
            if (this.ziplineInstanceDao == null) {
                this.ziplineInstanceDao = new ZiplineInstanceDao_Impl(this);
            }
            dao = this.ziplineInstanceDao;
        }
        return dao;
    }

    @Override // com.evrovia.allpointsrewards.core.database.PersistentDatabase
    public ZiplineStoreDao ziplineStoreDao() {
        ZiplineStoreDao dao;
        if (this.ziplineStoreDao != null) {
            return this.ziplineStoreDao;
        }
        // Same pattern as ziplineInstanceDao and the same monitor (this), so first use of either
        // accessor briefly blocks the other.
        synchronized (this) {
            if (this.ziplineStoreDao == null) {
                this.ziplineStoreDao = new ZiplineStoreDao_Impl(this);
            }
            dao = this.ziplineStoreDao;
        }
        return dao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // assertNotMainThread throws on the main thread, since the deletes and VACUUM below block
        // on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so if either statement throws, neither table is
            // emptied.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `zipline_instance_table`");
            writableDatabase.execSQL("DELETE FROM `zipline_store_table`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even on failure and commits only if setTransactionSuccessful was
            // reached; it must precede VACUUM, which SQLite rejects inside a transaction.
            super.endTransaction();
            // The checkpoint moves write-ahead-log pages into the main file so VACUUM can reclaim
            // freed space; the cursor is closed at once, as only the side effect matters.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // When this call is nested in an outer transaction, that one is still open here, so
            // VACUUM is skipped.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views; the trailing names are the tables
        // whose changes notify observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "zipline_instance_table", "zipline_store_table");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1; the first hash after the delegate is the one
        // written to room_master_table and compared with the stored value on open.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // A row is unique by its sessionId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `zipline_instance_table` (`sessionId` TEXT NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`sessionId`))");
                // The INTEGER primary key makes id the rowid alias; name and address may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `zipline_store_table` (`id` INTEGER NOT NULL, `name` TEXT, `address` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed slot for the identity hash; INSERT OR REPLACE keeps a single
                // row there.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '958d463f15a9ff79ef559652c7fc0632')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `zipline_instance_table`");
                db.execSQL("DROP TABLE IF EXISTS `zipline_store_table`");
                // The callback list is checked for null before use, and callbacks run only after
                // both tables are gone.
                if (PersistentDatabase_Impl.this.mCallbacks != null) {
                    int size = PersistentDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PersistentDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                if (PersistentDatabase_Impl.this.mCallbacks != null) {
                    int size = PersistentDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PersistentDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set first so the database counts as open before the tracker is
                // initialised and user callbacks run.
                PersistentDatabase_Impl.this.mDatabase = db;
                PersistentDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (PersistentDatabase_Impl.this.mCallbacks != null) {
                    int size = PersistentDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PersistentDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Full-text-search sync triggers are dropped before any migration; this schema
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected columns must match the @Entity exactly. Primary-key position 1 marks
                // the key, and 0 a column outside it.
                HashMap<String, TableInfo.Column> instanceColumns = new HashMap<>(2);
                instanceColumns.put("sessionId", new TableInfo.Column("sessionId", "TEXT", true, 1, null, 1));
                instanceColumns.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, 1));
                TableInfo instancesInfo = new TableInfo("zipline_instance_table", instanceColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingInstances = TableInfo.read(db, "zipline_instance_table");
                // Validation stops at the first mismatching table, and the message prints expected
                // against found; the store table is checked only if this one matches.
                if (!instancesInfo.equals(existingInstances)) {
                    return new RoomOpenHelper.ValidationResult(false, "zipline_instance_table(com.evrovia.allpointsrewards.model.database.ZiplineInstance).\n Expected:\n" + instancesInfo + "\n Found:\n" + existingInstances);
                }
                HashMap<String, TableInfo.Column> storeColumns = new HashMap<>(3);
                storeColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                storeColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                storeColumns.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                TableInfo storesInfo = new TableInfo("zipline_store_table", storeColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existingStores = TableInfo.read(db, "zipline_store_table");
                if (storesInfo.equals(existingStores)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "zipline_store_table(com.evrovia.allpointsrewards.model.database.ZiplineStore).\n Expected:\n" + storesInfo + "\n Found:\n" + existingStores);
            }
        }, "958d463f15a9ff79ef559652c7fc0632", "67e41508912f5e9e0ba2af20b8b97c23");
        // The helper is built from the caller's context and database name with openCallback
        // attached, so create, migrate and open events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openCallback);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }
}
