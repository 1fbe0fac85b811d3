/*
 * Holds three values read in two ways. apply casts them to two strings and an argument array and
 * passes them to the database's execWithArgs. execute treats q as a key id byte array and puts it
 * in a Bundle under "keyId".
 */
package androidx.room;

import android.os.Bundle;

import java.io.Serializable;

public final class e_2 implements function.Function, org.torderen.android.digitalkey.DigitalKeyRequest.Action {
    public final Serializable q;
    public final Object r;
    public final Object s;

    public e_2(Serializable value, Object extra, Object args) {
        this.q = value;
        this.r = extra;
        this.s = args;
    }

    @Override
    public final Object apply(Object o) {
        String first = (String) this.q;
        String second = (String) this.r;
        Object[] args = (Object[]) this.s;
        return ((sqlite.SqlDatabase) o).execWithArgs(first, second, args);
    }

    @Override
    public final void execute(org.torderen.android.digitalkey.RequestChannel channel) {
        byte[] keyId = (byte[]) this.q;
        // requireNull throws ClassCastException for a non-null r, so execute proceeds only when r
        // is null.
        SharedHelpers.requireNull(r);
        new Bundle().putByteArray("keyId", keyId);
        throw null;
    }
}
