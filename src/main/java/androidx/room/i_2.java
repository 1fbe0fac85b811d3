/*
 * For type 1, parse returns null. For other types it returns the parcelable list under "data",
 * read through b_2.a on API 33 and later. apply executes a SQL statement for type 0, or maps a
 * JSONObject through VehicleProfileData.entryFromJson otherwise.
 */
package androidx.room;

import android.os.Build;
import android.os.Bundle;

import org.torderen.android.digitalkey.VehicleProfileData;
import org.json.JSONObject;

public final class i_2 implements function.Function, convert.BundleParser, org.torderen.android.digitalkey.ResponseParser, VehicleProfileData.JsonMapper {
    public final int q;

    public i_2(int type) {
        this.q = type;
    }

    @Override
    public final Object parse(Bundle bundle) {
        switch (q) {
            case 1:
                return null;
            default:
                return Build.VERSION.SDK_INT >= 33 ? com.garberex.appcompat.panel.b_2.a(bundle)
                        : bundle.getParcelableArrayList("data");
        }
    }

    @Override
    public final Object apply(Object o) {
        switch (q) {
            case 0:
                return ((sqlite.SqlStatement) o).execute();
            default:
                return VehicleProfileData.entryFromJson((JSONObject) o);
        }
    }
}
