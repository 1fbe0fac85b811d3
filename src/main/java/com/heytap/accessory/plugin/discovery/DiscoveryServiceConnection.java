package com.heytap.accessory.plugin.discovery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.oplus.carlink.domain.utils.LogUtils2;

import java.util.LinkedList;

import carlink.oaf.discovery.DiscoverManager;
import discover.DiscoverServiceCallback;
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
            // manager.callback must be a DiscoverServiceCallback. Any other OafCallback type fails
            // here with ClassCastException.
            DiscoverServiceCallback discoverCallback = (DiscoverServiceCallback) callback;
            LogUtils2.logDebugLong("DiscoverManager", "onServiceInitialized");
            // The state is written before notifyAll, so woken threads read the new value.
            discoverCallback.discoverManager.connectionState = 0;
            DiscoverManager discoverManager = discoverCallback.discoverManager;
            synchronized (discoverManager.lock) {
                discoverManager.lock.notifyAll();
            }
            // Replays the requests queued while the service was not connected.
            LogUtils2.logInfo("DiscoverManager", "handleOafMessage()...");
            LinkedList pendingMessages = discoverManager.pendingMessages;
            // The queue is drained in order while holding its lock, so nothing can be queued
            // mid-replay. Returning on the first null releases the lock.
            synchronized (pendingMessages) {
                while (true) {
                    DiscoverManager.OafMessage message =
                            (DiscoverManager.OafMessage) discoverManager.pendingMessages.poll();
                    if (message == null) {
                        return;
                    }
                    switch (message.type) {
                        case 1:
                            discoverManager.doStartDiscovery(message.filterIds);
                            continue;
                        case 2:
                            discoverManager.doRegisterDiscoveryRequest(message.requestInfos);
                            continue;
                        case 3:
                            discoverManager.doStopDiscovery(message.filterIds);
                            continue;
                        case 4:
                            discoverManager.doPauseDiscovery(message.filterIds);
                            continue;
                        case 5:
                            discoverManager.doResumeDiscovery(message.filterIds);
                            continue;
                        case 6:
                            discoverManager.doUnregisterDiscoveryRequest(message.filterIds);
                            continue;
                        default:
                            // Messages of unknown type are dropped.
                            continue;
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        OafCallback callback = manager.callback;
        if (callback != null) {
            DiscoverServiceCallback discoverCallback = (DiscoverServiceCallback) callback;
            // Waiters on lock are released when the connection is lost as well as when it is made,
            // and they see state 2.
            discoverCallback.discoverManager.connectionState = 2;
            DiscoverManager discoverManager = discoverCallback.discoverManager;
            synchronized (discoverManager.lock) {
                discoverManager.lock.notifyAll();
            }
            LogUtils2.logErrorWithTag("DiscoverManager", "onServiceTerminated");
        }
    }
}
