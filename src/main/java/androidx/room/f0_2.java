/*
 * Lets a subclass's SQL be compiled once and shared. a() claims the cached statement through an
 * AtomicBoolean, and c(statement) releases it. A caller that finds it claimed gets a separately
 * compiled statement instead.
 */
package androidx.room;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class f0_2 {
    public volatile sqlite.SqlStatement c;
    public final AtomicBoolean a = new AtomicBoolean(false);
    public final RoomDatabase b;

    public f0_2(RoomDatabase database) {
        this.b = database;
    }

    // Hands out the cached statement when free, otherwise compiles a fresh one.
    public final sqlite.SqlStatement a() {
        this.b.f();
        sqlite.SqlStatement statement;
        // compareAndSet claims the cached statement atomically; if it is never released through c,
        // every later call compiles a new statement.
        if (a.compareAndSet(false, true)) {
            if (c == null) {
                String sql = b();
                RoomDatabase database = this.b;
                database.f();
                database.h();
                c = database.d.getDatabase().compileStatement(sql);
            }
            statement = c;
        } else {
            String sql = b();
            RoomDatabase database = this.b;
            database.f();
            database.h();
            statement = database.d.getDatabase().compileStatement(sql);
        }
        return statement;
    }

    public final void c(sqlite.SqlStatement statement) {
        // The check compares identity, so returning a separately compiled statement leaves the
        // shared one still claimed.
        if (statement == c) {
            a.set(false);
        }
    }

    // SQL of the shared statement.
    public abstract String b();
}
