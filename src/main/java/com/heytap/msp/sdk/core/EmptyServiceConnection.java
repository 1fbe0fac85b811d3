/*
 * A ServiceConnection that only logs on connect; on disconnect it also has BaseSdkAgent notify its
 * server-died listeners, the same notification IpcServiceConnection sends.
 */
package com.heytap.msp.sdk.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.log.MspLog;

public final class EmptyServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        MspLog.iIgnore("IpcConnectionManager", "empty service connected");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        MspLog.iIgnore("IpcConnectionManager", "empty service disconnected");
        BaseSdkAgent.getInstance().notifyServerDiedListener();
    }
}
