/*
 * Open-helper callback that takes a Room database through its lifecycle. On creation it creates
 * tables, validates a non-empty file, and writes the identity row. On open it checks the stored
 * identity hash or validates a file without Room metadata, then sets up the invalidation tracker
 * once. On upgrade or downgrade it looks for a chain of migrations in the configuration, drops FTS
 * sync triggers, runs the chain and revalidates. When no chain is found and the configuration's
 * check allows it, the listed tables are dropped and handed back to the delegate. The
 * configuration field is cleared at the end of onOpen.
 */
package androidx.room;

import android.database.Cursor;
import android.util.Log;

import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase_Impl;
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase_Impl$OpenDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public final class c0_2 extends sqlite.SqlOpenHelper.Callback {
    /**
     * Configuration read by onUpgrade for the migration container; set to null at the end of
     * onOpen, after which an upgrade or downgrade through this callback throws the
     * missing-migration error.
     */
    public l_2 b;
    /**
     * Delegate whose a(db) runs on a new or emptied database and whose b(db) validates the schema;
     * cast to the concrete open delegate wherever the RoomDatabase instance is needed.
     */
    public final a_2 c;

    public c0_2(l_2 configuration, CarLinkDatabase_Impl$OpenDelegate delegate) {
        // delegate.a is the version passed to the superclass, fixed to 20 by the nested a_2
        // constructor.
        super(delegate.a);
        b = configuration;
        this.c = delegate;
    }

    @Override
    public final void onConfigure() {}

    @Override
    public final void onCreate(framework.RawDatabase db) {
        // Counts schema objects other than android_metadata, so a file holding only that table
        // still counts as empty.
        Cursor cursor = db.query("SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'");
        int index;
        int emptyDatabase;
        try {
            boolean moveToFirst = cursor.moveToFirst();
            index = 0;
            // A zero count marks the database empty; a cursor with no row is treated as non-empty,
            // which sends the file through validation.
            if (moveToFirst && cursor.getInt(0) == 0) {
                emptyDatabase = 1;
            } else {
                emptyDatabase = 0;
            }
        } finally {
            cursor.close();
        }
        a_2 delegate = this.c;
        // The delegate's a(db) runs before the validity check, so validation sees the database
        // after that step.
        delegate.a(db);
        // A database that already held tables is validated as pre-packaged.
        if (emptyDatabase == 0) {
            b_2 result = delegate.b(db);
            // A failed check throws with the validator's message, and g is not reached, so no
            // identity row is written.
            if (!result.a) {
                throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.b);
            }
        }
        // The identity row is written only after creation and, for a non-empty file, successful
        // validation.
        g(db);
        CarLinkDatabase_Impl$OpenDelegate openDelegate = (CarLinkDatabase_Impl$OpenDelegate) delegate;
        int stability = CarLinkDatabase_Impl.STABILITY;
        RoomDatabase database = openDelegate.this$0;
        List<RoomDatabase.a_2> callbacks = database.h;
        if (callbacks != null) {
            int size = callbacks.size();
            for (; index < size; index++) {
                database.h.get(index).getClass();
            }
        }
    }

    @Override
    public final void onDowngrade(framework.RawDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path search, which walks downward when newVersion is below
        // oldVersion.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public final void onOpen(framework.RawDatabase db) {
        // Whether room_master_table exists decides between checking the stored hash and validating
        // a file without Room metadata.
        Cursor cursor = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name='room_master_table'");
        int index;
        int hasMasterTable;
        try {
            boolean moveToFirst = cursor.moveToFirst();
            index = 0;
            if (moveToFirst && cursor.getInt(0) != 0) {
                hasMasterTable = 1;
            } else {
                hasMasterTable = 0;
            }
        } finally {
            cursor.close();
        }
        if (hasMasterTable != 0) {
            // Row 42 is the single row that g writes.
            Cursor hashCursor = db.query(new sqlite.SimpleSqlQuery("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1", null));
            String identityHash;
            try {
                if (hashCursor.moveToFirst()) {
                    identityHash = hashCursor.getString(0);
                } else {
                    identityHash = null;
                }
            } finally {
                hashCursor.close();
            }
            // Two identity hashes are accepted; g writes only the first, so a file carrying the
            // second passes without being rewritten.
            if (!"ead3cdc88d3994df9dfecb1fde293799".equals(identityHash) && !"5e91eff9eef0a407144ae8e38f566280".equals(identityHash)) {
                throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number. You can simply fix this by increasing the version number.");
            }
        } else {
            // A file without the master table is validated like a pre-packaged one and then
            // stamped by g.
            b_2 result = this.c.b(db);
            if (!result.a) {
                throw new IllegalStateException("Pre-packaged database has an invalid schema: " + result.b);
            }
            g(db);
        }
        CarLinkDatabase_Impl$OpenDelegate delegate = (CarLinkDatabase_Impl$OpenDelegate) this.c;
        RoomDatabase database = delegate.this$0;
        int stability = CarLinkDatabase_Impl.STABILITY;
        database.a = db;
        p_2 tracker = delegate.this$0.e;
        synchronized (tracker) {
            if (tracker.f) {
                Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
            } else {
                db.execSql("PRAGMA temp_store = MEMORY;");
                db.execSql("PRAGMA recursive_triggers='ON';");
                // A TEMP table exists only on this connection, and with temp_store set to MEMORY
                // it is held in memory.
                db.execSql("CREATE TEMP TABLE room_table_modification_log(table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
                tracker.e(db);
                // The compiled reset statement is kept on the tracker for reuse.
                tracker.g = db.compileStatement("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1 ");
                tracker.f = true;
            }
        }
        List<RoomDatabase.a_2> callbacks = delegate.this$0.h;
        if (callbacks != null) {
            int size = callbacks.size();
            for (; index < size; index++) {
                delegate.this$0.h.get(index).getClass();
            }
        }
        b = null;
    }

    @Override
    public final void onUpgrade(framework.RawDatabase db, int oldVersion, int newVersion) {
        l_2 configuration = b;
        int index = 0;
        a_2 delegate = this.c;
        if (configuration != null) {
            RoomDatabase.b_2 container = configuration.d;
            container.getClass();
            List migrations;
            // Walks from oldVersion toward newVersion, always taking the farthest reachable step.
            findPath: {
                if (oldVersion != newVersion) {
                    int upgrade;
                    if (newVersion > oldVersion) {
                        upgrade = 1;
                    } else {
                        upgrade = 0;
                    }
                    ArrayList path = new ArrayList<>();
                    int current = oldVersion;
                    while (upgrade != 0 ? current < newVersion : current > newVersion) {
                        TreeMap<Integer, migration.Migration> targets = container.a.get(current);
                        if (targets != null) {
                            // Upgrades scan targets from highest to lowest and downgrades from
                            // lowest to highest, so the first fit is the farthest step. For
                            // example, going from 1 to 4 with migrations 1→2, 1→3 and 3→4 picks
                            // 1→3 and then 3→4.
                            Iterator iterator = (upgrade != 0 ? targets.descendingKeySet() : targets.keySet()).iterator();
                            int found;
                            while (true) {
                                if (!iterator.hasNext()) {
                                    found = 0;
                                    break;
                                }
                                int target = (Integer) iterator.next();
                                if (upgrade != 0 ? target <= newVersion && target > current : target >= newVersion && target < current) {
                                    path.add((migration.Migration) targets.get(Integer.valueOf(target)));
                                    found = 1;
                                    current = target;
                                    break;
                                }
                            }
                            if (found != 0) {
                                continue;
                            }
                        }
                        // A version with no migrations, or none inside the range, ends the search
                        // with null, which leads to the destructive-or-throw branch below.
                        migrations = null;
                        break findPath;
                    }
                    migrations = path;
                } else {
                    // Equal versions give an empty chain, so only the trigger drop, validation and
                    // g run.
                    migrations = Collections.emptyList();
                }
            }
            if (migrations != null) {
                ((CarLinkDatabase_Impl$OpenDelegate) delegate).getClass();
                ArrayList<String> triggerNames = new ArrayList<>();
                // All trigger names are read and the cursor closed before any DROP runs.
                Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggerNames.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                for (String name : triggerNames) {
                    // Only triggers with the room_fts_content_sync_ prefix are dropped; other
                    // triggers stay.
                    if (name.startsWith("room_fts_content_sync_")) {
                        db.execSql("DROP TRIGGER IF EXISTS ".concat(name));
                    }
                }
                // Migrations run in path order, and the schema is validated only once the whole
                // chain has run.
                for (migration.Migration step : (List<migration.Migration>) migrations) {
                    step.migrate(db);
                }
                b_2 result = delegate.b(db);
                if (!result.a) {
                    throw new IllegalStateException("Migration didn't properly handle: " + result.b);
                }
                g(db);
                return;
            }
        }
        l_2 currentConfiguration = b;
        // Throws when there is no configuration or when its a(oldVersion, newVersion) returns
        // true; otherwise execution falls through to dropping tables.
        if (currentConfiguration == null || currentConfiguration.a(oldVersion, newVersion)) {
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                    + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
        }
        CarLinkDatabase_Impl$OpenDelegate openDelegate = (CarLinkDatabase_Impl$OpenDelegate) delegate;
        openDelegate.getClass();
        // Each of the eight listed tables is dropped if present, and delegate.a(db) then runs on
        // the result.
        db.execSql("DROP TABLE IF EXISTS `WelvoFen`");
        db.execSql("DROP TABLE IF EXISTS `CarInfo`");
        db.execSql("DROP TABLE IF EXISTS `CompanyInfo`");
        db.execSql("DROP TABLE IF EXISTS `RkeInstruction`");
        db.execSql("DROP TABLE IF EXISTS `ErrorCode`");
        db.execSql("DROP TABLE IF EXISTS `tab_car_alert`");
        db.execSql("DROP TABLE IF EXISTS `tab_car_fusion_data`");
        db.execSql("DROP TABLE IF EXISTS `tb_skill_config`");
        int stability = CarLinkDatabase_Impl.STABILITY;
        RoomDatabase database = openDelegate.this$0;
        List<RoomDatabase.a_2> callbacks = database.h;
        if (callbacks != null) {
            int size = callbacks.size();
            for (; index < size; index++) {
                database.h.get(index).getClass();
            }
        }
        delegate.a(db);
    }

    /**
     * INSERT OR REPLACE overwrites any existing row 42, so repeated calls leave a single identity
     * row holding the first hash.
     */
    public final void g(framework.RawDatabase db) {
        db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ead3cdc88d3994df9dfecb1fde293799')");
    }

    /**
     * Validation result: a tells whether the schema matched, and b is the message placed in the
     * thrown error when it did not.
     */
    public static final class b_2 {
        public final boolean a;
        public final String b;

        public b_2(boolean valid, String message) {
            a = valid;
            b = message;
        }
    }

    public abstract static class a_2 {
        // Version handed to the open helper callback.
        public final int a;

        public a_2() {
            a = 20;
        }

        public abstract void a(framework.RawDatabase db);

        public abstract b_2 b(framework.RawDatabase db);
    }
}
