/*
 * Task that TaskExecutor runs to hand a connection-state event to the app's callback. The callback
 * receives the key id from the event.
 */
package org.torderen.android.digitalkey;

public final class ConnectionStateTask implements Runnable {
    public final VehicleStatusAdapter adapter;
    public final byte[] keyId;

    public ConnectionStateTask(VehicleStatusAdapter vehicleStatusAdapter, byte[] bArr, boolean bl) {
        this.adapter = vehicleStatusAdapter;
        this.keyId = bArr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.adapter.callback.onConnectionStateChange(this.keyId);
    }
}
