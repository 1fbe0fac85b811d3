// Stand-in for the MSP SDK's connection registry (com.heytap.msp.sdk.core.CoreRegistry): holds the app context
// and, when the MSP app ("com.heytap.htms") is installed and the app is in front, starts it by binding its
// service once (EmptyServiceConnection reports the service's death to the agent).
package com.heytap.msp.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;

public final class CoreRegistry {
    public static final class Holder {
        public static final CoreRegistry INSTANCE = new CoreRegistry();
    }

    public volatile Context context;
    private EmptyServiceConnection startConnection;

    public synchronized void checkForegroundToStart() {
        Context ctx = context;
        if (ctx == null || startConnection != null) {
            return;
        }
        if (AppUtils.getMspAppVersionCode(ctx) <= 0) {
            MspLog.d("IpcConnectionManager", "msp app not installed");
            return;
        }
        EmptyServiceConnection connection = new EmptyServiceConnection();
        try {
            if (ctx.bindService(new Intent().setPackage(AppUtils.MSP_PACKAGE), connection, Context.BIND_AUTO_CREATE)) {
                startConnection = connection;
            }
        } catch (RuntimeException e) {
            MspLog.e("IpcConnectionManager", "start msp app: " + e.getMessage());
        }
    }
}
