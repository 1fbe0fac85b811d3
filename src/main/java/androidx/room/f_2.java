/*
 * parse ignores q and turns the bundle's "data" string into a UaData carrying the integer and a
 * flag. apply returns a database's info for type 0. For other types it maps a JSONObject through
 * VehicleProfileData.fromJson.
 */
package androidx.room;

import android.os.Bundle;

import com.heytap.opluscarlink.CarLinkCarControlCenter;

import kotlin.Result;

import org.torderen.android.digitalkey.VehicleProfileData;
import org.json.JSONObject;

public final class f_2 implements function.Function, convert.BundleParser, VehicleProfileData.JsonMapper {
    public final int q;

    public f_2(int type) {
        this.q = type;
    }

    @Override
    public final Object parse(Bundle bundle) {
        CarLinkCarControlCenter center = CarLinkCarControlCenter.instance;
        Object fallback = null;
        Object result;
        try {
            String string = bundle.getString("data");
            // Parsing errors such as NumberFormatException are captured as a failed Result instead
            // of being thrown.
            result = Result.constructor_impl(string != null ? Integer.valueOf(Integer.parseInt(string)) : null);
        } catch (Throwable e) {
            result = Result.constructor_impl(kotlin.ResultKt.createFailure(e));
        }
        Integer integer = (Integer) (!Result.isFailure_impl(result) ? result : fallback);
        int intValue;
        if (integer != null) {
            intValue = integer;
        } else {
            // A missing key, a failed parse, or the text "-1" all give -1. So "12" yields
            // UaData(12, true), while "abc" and "-1" both yield UaData(-1, false).
            intValue = -1;
        }
        return new org.torderen.android.digitalkey.UaData(intValue, intValue != -1);
    }

    @Override
    public final Object apply(Object o) {
        switch (q) {
            case 0:
                return ((sqlite.SqlDatabase) o).getInfo();
            default:
                return VehicleProfileData.fromJson((JSONObject) o);
        }
    }
}
