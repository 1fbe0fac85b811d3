/*
 * Open-helper wrapper holding a configuration a and a first-use flag b. getDatabase calls f(true)
 * only while b is false and then sets it, so the preparation step runs once per instance. a(File)
 * rejects with an IllegalStateException naming the three copy sources. getDelegate returns null.
 */
package androidx.room;

import java.io.File;
import java.io.IOException;

public final class e0 implements sqlite.SqlOpenHelper, m_2 {
    public l_2 a;
    public boolean b;

    public final void a(File file) throws IOException {
        throw new IllegalStateException("copyFromAssetPath, copyFromFile and copyFromInputStream are all null!");
    }

    @Override
    public final synchronized void close() {
        throw null;
    }

    public final void f(boolean writable) {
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
    public final synchronized sqlite.SqlDatabase getDatabase() {
        if (!b) {
            f(true);
            b = true;
        }
        throw null;
    }
}
