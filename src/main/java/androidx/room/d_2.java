/*
 * Wraps a string r and a type code q for use as three callbacks. apply executes r as SQL on a
 * database. invoke unregisters the remote-key callback identified by r. toLogStr formats r for
 * logging, choosing the formatter by q.
 */
package androidx.room;

import android.os.RemoteException;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.common.utils.OkHttpUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.solrafen.android.ccc.digitalkey.DigitalKeyClient;
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework;

public final class d_2 implements function.Function, MspLog.LogInfoCallBack, DigitalKeyClient.FrameworkAction {
    public final int q;
    public final String r;

    public d_2(String value, int type) {
        this.q = type;
        this.r = value;
    }

    @Override
    public final Object apply(Object o) {
        ((sqlite.SqlDatabase) o).execSql(r);
        return null;
    }

    @Override
    public final void invoke(IDigitalKeyFramework framework) throws RemoteException {
        AtomicReference<DigitalKeyClient> client = DigitalKeyClient.instanceRef;
        // r is used as the identifier to unregister; a RemoteException from the framework
        // propagates to the caller.
        framework.unregisterRkeCallback(r);
    }

    @Override
    public final String toLogStr() {
        int type = this.q;
        String value = this.r;
        switch (type) {
            case 1:
                // Type 1 delegates formatting to OkHttpUtil.toLogString; other types prefix a
                // response-body label.
                return OkHttpUtil.toLogString(value);
            default:
                return androidx.constraintlayout.motion.widget.f_2.a("reqGlobalConf.onResponse body:", value);
        }
    }
}
