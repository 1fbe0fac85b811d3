/*
 * Picks behaviour by q. For type 1, parse reads "data" as a boolean string that defaults to
 * "false". For other types it reads an int that defaults to -1. apply always returns null.
 */
package androidx.room;

import android.os.Bundle;

public final class c_2 implements function.Function, convert.BundleParser, org.torderen.android.digitalkey.ResponseParser {
    public final int q;

    public c_2(int type) {
        this.q = type;
    }

    @Override
    public final Object parse(Bundle bundle) {
        switch (q) {
            case 1:
                // parseBoolean yields true only for "true" in any letter case; other text gives
                // false.
                return Boolean.parseBoolean(bundle.getString("data", "false"));
            default:
                return bundle.getInt("data", -1);
        }
    }

    @Override
    public final Object apply(Object o) {
        sqlite.SqlDatabase database = (sqlite.SqlDatabase) o;
        return null;
    }
}
