/*
 * Lets IdServiceManager follow the binding of the remote ID service. On connect, it stores the
 * AIDL proxy in the owner's service field, registers the owner's death recipient on the binder and
 * wakes a thread waiting on the owner's lock. On disconnect, it clears the proxy.
 */
package app.device.identity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.clientid.ClientIdHelper;

import remote.service.aidl.IIdService;

public final class ServiceBinderConnection implements ServiceConnection {
    public final IdServiceManager owner;

    public ServiceBinderConnection(IdServiceManager owner) {
        this.owner = owner;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The proxy is stored before the notify below, so the thread that wakes up finds service
        // already set.
        this.owner.service = IIdService.Stub.asInterface(service);
        try {
            // If linking to death fails, the error is logged and the proxy stays in use, but the
            // owner gets no death callback for this binder.
            service.linkToDeath(this.owner.deathRecipient, 0);
        } catch (RemoteException e) {
            ClientIdHelper.logError(e, "1076");
        } catch (Exception e2) {
            ClientIdHelper.logError(e2, "1077");
        }
        // Wake up threads waiting for the binding to complete.
        synchronized (this.owner.lock) {
            // notify() wakes only one thread waiting on the lock. Any other waiters stay blocked
            // until they are woken or their wait times out.
            this.owner.lock.notify();
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing the proxy means callers reading owner.service see null until the service
        // connects again.
        this.owner.service = null;
    }
}
