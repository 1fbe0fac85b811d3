/*
 * The type code q picks the parse behaviour. For type 1, parse turns the Bundle's "data" string
 * into a list of CarInfo. Otherwise it returns the raw byte array stored under "data", which is
 * null when the key is absent. apply returns a database object's status.
 */
package androidx.room;

import android.os.Bundle;

import com.oplus.carlink.controlsdk.data.CarInfo;
import com.oplus.carlink.controlsdk.inner.ControlSdkLog;

import java.util.Arrays;
import java.util.List;

public final class b_2 implements function.Function, convert.BundleParser, org.torderen.android.digitalkey.ResponseParser {
    public final int q;

    public b_2(int type) {
        this.q = type;
    }

    @Override
    public final Object parse(Bundle bundle) {
        switch (q) {
            case 1:
                {
                    List list;
                    try {
                        // Arrays.asList wraps the converted array in a fixed-size list; any
                        // exception during conversion is logged and yields null instead of a list.
                        list = Arrays.asList((CarInfo[]) androidx.lifecycle.t_2.h(CarInfo[].class,
                                bundle.getString("data")));
                    } catch (Exception e) {
                        ControlSdkLog.error("TypeConverter", "e:", e);
                        list = null;
                    }
                    return list;
                }
            default:
                return bundle.getByteArray("data");
        }
    }

    @Override
    public final Object apply(Object o) {
        return ((sqlite.SqlDatabase) o).getStatus();
    }
}
