/*
 * Reusable SQL query whose bindings are stored as parallel arrays indexed by 1-based position.
 * i(int, String) takes a pooled instance with enough capacity or builds a new one. The bind
 * methods record a type code and a value per index, and bindTo replays them onto another program.
 * n puts the instance back into the shared pool, keyed by its capacity.
 */
package androidx.room;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class d0 implements sqlite.SqlQuery, sqlite.SqlProgram {
    // Released queries keyed by capacity, reused by i(int, String).
    public static final TreeMap<Integer, d0> i = new TreeMap<>();
    public volatile String a;
    /**
     * h is the argument count of the current use; it never exceeds the capacity g, because
     * instances come from ceilingEntry or are built with exactly argCount.
     */
    public int h;
    public final int g;
    // Bind type per index: 1 null, 2 long, 3 double, 4 string, 5 blob.
    public final int[] f;
    public final long[] b;
    public final double[] c;
    public final String[] d;
    public final byte[][] e;

    /**
     * Arrays hold capacity + 1 slots because bind indices start at 1; an index above the capacity
     * throws ArrayIndexOutOfBoundsException.
     */
    public d0(int capacity) {
        this.g = capacity;
        int size = capacity + 1;
        f = new int[size];
        b = new long[size];
        c = new double[size];
        d = new String[size];
        e = new byte[size][];
    }

    public static d0 i(int argCount, String sql) {
        TreeMap<Integer, d0> pool = d0.i;
        synchronized (pool) {
            // ceilingEntry picks the smallest capacity at least argCount: with keys {5, 10} and
            // argCount 7, the capacity-10 instance is removed and returned, so no two callers hold
            // it at once.
            Map.Entry<Integer, d0> entry = pool.ceilingEntry(argCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                d0 query = entry.getValue();
                query.a = sql;
                // Type codes and values from an earlier use are not cleared, so bindTo replays
                // whatever sits in slots 1..h at the time it is called.
                query.h = argCount;
                return query;
            }
        }
        d0 query = new d0(argCount);
        query.a = sql;
        query.h = argCount;
        return query;
    }

    @Override
    public final void bindNull(int index) {
        f[index] = 1;
    }

    @Override
    public final void bindDouble(int index, double value) {
        f[index] = 3;
        c[index] = value;
    }

    @Override
    public final String getSql() {
        return a;
    }

    @Override
    public final void close() {}

    @Override
    public final void bindTo(sqlite.SqlProgram program) {
        // Only slots 1..h are replayed; a type code of 0, never bound, binds nothing.
        for (int index = 1; index <= h; index++) {
            int type = f[index];
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        if (type != 4) {
                            if (type == 5) {
                                program.bindBlob(index, e[index]);
                            }
                        } else {
                            program.bindString(index, d[index]);
                        }
                    } else {
                        program.bindDouble(index, c[index]);
                    }
                } else {
                    program.bindLong(index, b[index]);
                }
            } else {
                program.bindNull(index);
            }
        }
    }

    @Override
    public final void bindLong(int index, long value) {
        f[index] = 2;
        b[index] = value;
    }

    public final void n() {
        TreeMap<Integer, d0> pool = d0.i;
        synchronized (pool) {
            // Putting by capacity replaces any pooled instance with the same capacity.
            pool.put(g, this);
            // Above 15 pooled entries, drop the largest until 10 remain.
            if (pool.size() > 15) {
                // For example, 16 pooled entries give 6 removals, starting from the largest
                // capacity and leaving 10.
                int toRemove = pool.size() - 10;
                Iterator<Integer> iterator = pool.descendingKeySet().iterator();
                while (true) {
                    int remaining = toRemove - 1;
                    if (toRemove <= 0) {
                        return;
                    }
                    iterator.next();
                    iterator.remove();
                    toRemove = remaining;
                }
            }
            return;
        }
    }

    @Override
    public final void bindBlob(int index, byte[] value) {
        f[index] = 5;
        e[index] = value;
    }

    @Override
    public final void bindString(int index, String value) {
        f[index] = 4;
        d[index] = value;
    }
}
