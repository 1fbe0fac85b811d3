/*
 * For type 1, parse converts "data" into a CarStatus; errors are logged and give null. For other
 * types it returns the parcelable list under "data". apply returns the statement's executeForValue
 * result, and onResult logs the code and message of an SDK response.
 */
package androidx.room;

import android.os.Build;
import android.os.Bundle;

import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.callback.UpgradeCallback;
import com.oplus.carlink.controlsdk.data.CarStatus;
import com.oplus.carlink.controlsdk.inner.ControlSdkLog;
import com.oplus.carlink.data.account.AccountManager;
import com.oplus.carlink.domain.utils.LogUtils2;

import org.torderen.android.digitalkey.RemoteControlFunction;

public final class j_2 implements function.Function, convert.BundleParser, UpgradeCallback, org.torderen.android.digitalkey.ResponseParser {
    public final int q;

    public j_2(int type) {
        this.q = type;
    }

    @Override
    public final Object parse(Bundle bundle) {
        switch (q) {
            case 1:
                {
                    CarStatus status;
                    try {
                        status = (CarStatus) androidx.lifecycle.t_2.h(CarStatus.class, bundle.getString("data"));
                    } catch (Exception e) {
                        ControlSdkLog.error("TypeConverter", "e:", e);
                        status = null;
                    }
                    return status;
                }
            default:
                // The class loader of RemoteControlFunction is set before reading, so the Bundle
                // can unmarshal parcelables of that class instead of depending on its default
                // loader.
                bundle.setClassLoader(RemoteControlFunction.class.getClassLoader());
                // On API 33 and above the list is read through c_2.b; older versions use the
                // untyped getParcelableArrayList.
                return Build.VERSION.SDK_INT >= 33 ? com.garberex.appcompat.panel.c_2.b(bundle)
                        : bundle.getParcelableArrayList("data");
        }
    }

    @Override
    public final Object apply(Object o) {
        return ((sqlite.SqlStatement) o).executeForValue();
    }

    @Override
    public final void onResult(Response response) {
        kotlin.Lazy<AccountManager> instance = AccountManager.instance;
        // Code and message are joined with spaces into one debug line under the "AccountManager"
        // tag.
        LogUtils2.logDebugLong("AccountManager",
                "SdkAgent init  " + response.getCode() + " " + response.getMessage());
    }
}
