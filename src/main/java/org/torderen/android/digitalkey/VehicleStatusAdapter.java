/*
 * Receives vehicle status events from the service as an IVehicleStatusListener binder stub and
 * forwards each event to the app's VehicleStatusCallback. Every method posts its forwarding to
 * TaskExecutor and returns, rather than calling the callback on the binder call's thread.
 * Connection-state and consecutive-confirmation events go through ConnectionStateTask and
 * ConsecutiveConfirmTask, matching callback methods that take only the key id. The other events
 * pass all their arguments through lambdas.
 */
package org.torderen.android.digitalkey;

import android.os.RemoteException;


public final class VehicleStatusAdapter extends IVehicleStatusListener.Stub {
    public final VehicleStatusCallback callback;

    public VehicleStatusAdapter(VehicleStatusCallback vehicleStatusCallback) {
        this.callback = vehicleStatusCallback;
    }

    @Override
    public final void onBleAuthStatusChange(byte[] bArr, int i) throws RemoteException {
        // The lambda captures the arrays as received, and the callback runs once TaskExecutor gets
        // to it.
        TaskExecutor.getInstance().execute(() -> callback.onBleAuthStatusChange(bArr, i));
    }

    @Override
    public final void onConnectionStateChange(byte[] bArr, boolean z) throws RemoteException {
        TaskExecutor.getInstance().execute(new ConnectionStateTask(this, bArr, z));
    }

    @Override
    public final void onConsecutiveRkeConfirmation(byte[] bArr, int i, int i2, int i3, byte[] bArr2) throws RemoteException {
        TaskExecutor.getInstance().execute(new ConsecutiveConfirmTask(this, bArr, i, i2, i3, bArr2));
    }

    @Override
    public final void onExecutionStatus(byte[] bArr, int i, int i2, int i3) throws RemoteException {
        TaskExecutor.getInstance().execute(() -> callback.onExecutionStatus(bArr, i, i2, i3));
    }

    @Override
    public final void onFunctionStatus(byte[] bArr, int i, int i2) throws RemoteException {
        TaskExecutor.getInstance().execute(() -> callback.onFunctionStatus(bArr, i, i2));
    }

    @Override
    public final void onCustomEvent(byte[] bArr, byte[] bArr2) throws RemoteException {
        TaskExecutor.getInstance().execute(() -> callback.onCustomEvent(bArr, bArr2));
    }
}
