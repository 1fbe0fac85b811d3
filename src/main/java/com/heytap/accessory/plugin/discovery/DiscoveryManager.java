/*
 * Forwards discovery calls to the IDiscoveryRequest held in service, which
 * DiscoveryServiceConnection sets when the binding connects and clears on disconnect. While
 * service is null, each int method returns 10001 without calling anything, and
 * isDiscoverySupported returns false. pauseDiscovery and registerDiscoveryRequest first call
 * registerMessenger, so the service receives this caller's RemoteMessenger and a
 * DiscoveryDeathListener before the request itself. The other forwarding methods go straight to
 * the service. The messenger and listener are created once and reused for any later service.
 */
package com.heytap.accessory.plugin.discovery;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import oaf.OafCallback;

public final class DiscoveryManager implements IDiscoveryRequest {

    /**
     * Read by DiscoveryServiceConnection, which calls onConnected or onDisconnected on it after
     * updating service.
     */
    public OafCallback callback;
    public Context context;
    public DiscoveryDeathListener deathListener;
    public RemoteMessenger messenger;
    public boolean registered;
    /**
     * Compared by reference in registerMessenger, so a reconnect that installs a new service
     * object causes registration to run again for it.
     */
    private IDiscoveryRequest registeredService;
    public IDiscoveryRequest service;
    public DiscoveryServiceConnection serviceConnection;

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final boolean isDiscoverySupported() {
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return false;
        }
        return iDiscoveryRequest.isDiscoverySupported();
    }

    @Override
    public final int pauseDiscovery(String packageName, String appId, List<String> list) {
        if (service == null) {
            return 10001;
        }
        // Registration comes first so the service already has the caller's messenger when the
        // pause arrives; if registration throws, the pause is never sent.
        registerMessenger(packageName, appId);
        return service.pauseDiscovery(packageName, appId, list);
    }

    @Override
    public final void registerDeathListener(RemoteMessenger remoteMessenger, IDeathListener iDeathListener) {
    }

    @Override
    public final int registerDiscoveryRequest(String packageName, String appId, List<RequestInfo> list) {
        if (service == null) {
            return 10001;
        }
        registerMessenger(packageName, appId);
        return service.registerDiscoveryRequest(packageName, appId, list);
    }

    @Override
    public final int resumeDiscovery(String packageName, String appId, List<String> list) {
        // Copied to a local so the null check and the call use the same reference even if the
        // connection changes the field in between.
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return 10001;
        }
        return iDiscoveryRequest.resumeDiscovery(packageName, appId, list);
    }

    @Override
    public final int startDiscovery(String packageName, String appId, List<String> list) {
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return 10001;
        }
        return iDiscoveryRequest.startDiscovery(packageName, appId, list);
    }

    @Override
    public final int stopDiscovery(String packageName, String appId, List<String> list) {
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return 10001;
        }
        return iDiscoveryRequest.stopDiscovery(packageName, appId, list);
    }

    @Override
    public final int stopDiscoveryWithAppId(String packageName, String appId) {
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return 10001;
        }
        return iDiscoveryRequest.stopDiscoveryWithAppId(packageName, appId);
    }

    @Override
    public final int unregisterDiscoveryRequest(String packageName, String appId, List<String> list) {
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return 10001;
        }
        return iDiscoveryRequest.unregisterDiscoveryRequest(packageName, appId, list);
    }

    @Override
    public final int unregisterDiscoveryRequestWithAppId(String packageName, String appId) {
        IDiscoveryRequest iDiscoveryRequest = service;
        if (iDiscoveryRequest == null) {
            return 10001;
        }
        return iDiscoveryRequest.unregisterDiscoveryRequestWithAppId(packageName, appId);
    }

    /**
     * Succeeds at most once per service instance. registered is set only after service.registerDeathListener returns,
     * so if that call throws, the next request retries. The messenger keeps the identity from the
     * first call, and later packageName and appId values are ignored.
     */
    public final void registerMessenger(String packageName, String appId) {
        // Read once so the check, the registration and registeredService all refer to the same
        // instance; callers reach this only after checking service for null.
        IDiscoveryRequest currentService = service;
        if (registered && registeredService == currentService) {
            return;
        }
        if (messenger == null) {
            com.heytap.accessory.plugin.discovery.RemoteMessenger remoteMessenger =
                    new com.heytap.accessory.plugin.discovery.RemoteMessenger();
            messenger = remoteMessenger;
            remoteMessenger.setAppId(appId);
            messenger.setPackageName(packageName);
            // Binder.getCallingPid gives the pid of the process whose binder call is being
            // handled, or this process's own pid outside a transaction; it is captured only on the
            // first call.
            messenger.setProcessId(Binder.getCallingPid());
        }
        if (deathListener == null) {
            deathListener = new com.heytap.accessory.plugin.discovery.DiscoveryDeathListener();
        }
        // If this throws, registered and registeredService keep their old values, so the next
        // pause or register request retries.
        currentService.registerDeathListener(messenger, deathListener);
        registeredService = currentService;
        registered = true;
    }
}
