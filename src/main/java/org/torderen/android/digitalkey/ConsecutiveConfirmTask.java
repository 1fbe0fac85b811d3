/*
 * Task that TaskExecutor runs to hand a consecutive RKE confirmation event to the app's callback.
 * The callback receives the key id from the event.
 */
package org.torderen.android.digitalkey;

public final class ConsecutiveConfirmTask implements Runnable {
    public final VehicleStatusAdapter adapter;
    public final byte[] keyId;

    public ConsecutiveConfirmTask(VehicleStatusAdapter vehicleStatusAdapter, byte[] bArr, int i, int i2, int i3, byte[] bArr2) {
        this.adapter = vehicleStatusAdapter;
        this.keyId = bArr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.adapter.callback.onConsecutiveRkeConfirmation(this.keyId);
    }
}
