/*
 * Connects CoreRegistry to its AIDL service, with every step on manager's shared fields done under
 * CoreRegistryHolder.lock. On connect it clears connecting, stores the IBizBinder, registers a
 * ClientProxy for this package and links manager.deathRecipient. If the head of pendingQueue has
 * type 1, it cancels handler message 1 and calls sendNext(0, 0). On disconnect it calls
 * onServiceLost, notifies server-died listeners, drops the binder and empties pendingQueue.
 */
package com.heytap.msp.sdk.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.msp.ClientProxy;
import com.heytap.msp.IBizBinder;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;

/**
 * AIDL服务连接的回调
 */
public final class IpcServiceConnection implements ServiceConnection {
    public final CoreRegistry manager;

    public IpcServiceConnection(CoreRegistry manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (CoreRegistry.CoreRegistryHolder.lock) {
            manager.connecting = false;
            MspLog.d("IpcConnectionManager", "AIDL onServiceConnected()");
            manager.bizBinder = IBizBinder.Stub.asInterface(iBinder);
            try {
                // A failed registration is only printed; the binder is kept and setup continues.
                manager.bizBinder.registerClientProxy(AppUtils.getPackageName(), new ClientProxy());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // A failure to link the death recipient is logged and does not stop the queued
                // work below.
                iBinder.linkToDeath(manager.deathRecipient, 0);
            } catch (RemoteException e) {
                MspLog.e("IpcConnectionManager", e.getClass().getSimpleName() + ":" + e.getMessage());
            }
            // isEmpty is checked first, so peek is only dereferenced when an element exists.
            if (!manager.pendingQueue.isEmpty() && manager.pendingQueue.peek().type == 1) {
                Handler handler = manager.handler;
                if (handler != null) {
                    // When handler is null, only sendNext runs.
                    handler.removeMessages(1);
                }
                manager.sendNext(0, 0);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (CoreRegistry.CoreRegistryHolder.lock) {
            MspLog.d("IpcConnectionManager", "AIDL onServiceDisconnected()");
            manager.onServiceLost();
            BaseSdkAgent.getInstance().notifyServerDiedListener();
            manager.bizBinder = null;
            if (!manager.pendingQueue.isEmpty()) {
                // Queued requests are discarded rather than kept for a later connection.
                manager.pendingQueue.clear();
            }
        }
    }
}
