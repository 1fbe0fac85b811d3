/*
 * Implements the open-helper interface with a null delegate from getDelegate. Nests a statement
 * type b_2 with no members and a database type a_2 that overrides only close.
 */
package androidx.room;

import java.io.IOException;

public final class h_2 implements sqlite.SqlOpenHelper, m_2 {
    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final sqlite.SqlOpenHelper getDelegate() {
        return null;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }

    @Override
    public final sqlite.SqlDatabase getDatabase() {
        throw null;
    }

    public static final class b_2 implements sqlite.SqlStatement {
    }

    public static final class a_2 implements sqlite.SqlDatabase {
        @Override
        public final void close() throws IOException {
            throw null;
        }
    }
}
