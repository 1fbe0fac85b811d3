/*
 * One class serves as several single-method callbacks, and the type code q set at construction
 * picks what parse does. For type 1, parse turns the Bundle's "data" string into a CarInfo. For
 * other types, parse reads a DigitalKeyData parcelable. apply reads a property from a database
 * object, and b splits "key:value" text into a trimmed pair.
 */
package androidx.room;

import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.heytap.opluscarlink.carcontrol.view.BundleCompatHelper;
import com.oplus.carlink.controlsdk.data.CarInfo;
import com.oplus.carlink.controlsdk.inner.ControlSdkLog;

import org.torderen.android.digitalkey.DigitalKeyData;

public final class a_2 implements function.Function, convert.BundleParser, org.torderen.android.digitalkey.ResponseParser {
    public final int q;

    public a_2(int type) {
        this.q = type;
    }

    @Override
    public final Object parse(Bundle bundle) {
        switch (q) {
            case 1:
                {
                    CarInfo info;
                    try {
                        info = (CarInfo) androidx.lifecycle.t_2.h(CarInfo.class, bundle.getString("data"));
                    } catch (Exception e) {
                        // Any exception from the conversion is logged under "TypeConverter" and
                        // becomes a null result instead of propagating to the caller.
                        ControlSdkLog.error("TypeConverter", "e:", e);
                        info = null;
                    }
                    return info;
                }
            default:
                // On API 33 and above the parcelable is read through BundleCompatHelper; older
                // versions fall back to the untyped getParcelable lookup.
                return Build.VERSION.SDK_INT >= 33 ? (DigitalKeyData) BundleCompatHelper.getDigitalKeyData(bundle)
                        : (DigitalKeyData) bundle.getParcelable("data");
        }
    }

    @Override
    public final Object apply(Object o) {
        return ((sqlite.SqlDatabase) o).getProperty();
    }

    // Splits "key:value" at the first colon; null when there is no colon.
    public final Pair b(String raw) {
        // The limit of 2 keeps later colons in the value: " a : b:c " gives ("a", "b:c") after
        // trimming both sides.
        String[] parts = raw.split(":", 2);
        return parts.length < 2 ? null : new Pair<>(parts[0].trim(), parts[1].trim());
    }
}
