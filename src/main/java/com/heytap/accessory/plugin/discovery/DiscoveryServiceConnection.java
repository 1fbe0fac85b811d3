package com.heytap.accessory.plugin.discovery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oplus.carlink.domain.utils.LogUtils2;

import oaf.OafCallback;

/**
 * Description:Discovery 服务连接
 */
public final class DiscoveryServiceConnection implements ServiceConnection {
    public final DiscoveryManager manager;

    public DiscoveryServiceConnection(DiscoveryManager discoveryManager) {
        manager = discoveryManager;
    }
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        manager.service = IDiscoveryRequest.Stub.asInterface(iBinder);
        OafCallback callback = manager.callback;
        if (callback != null) {
            LogUtils2.logDebugLong("DiscoverManager", "onServiceInitialized");
            // The discover manager records the state before waking its waiters, then replays the
            // requests queued while the service was not connected.
            callback.onConnected();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        manager.service = null;
        OafCallback callback = manager.callback;
        if (callback != null) {
            // Waiters are released when the connection is lost as well as when it is made.
            callback.onDisconnected();
            LogUtils2.logErrorWithTag("DiscoverManager", "onServiceTerminated");
        }
    }
}
