/*
 * Callback the app implements to receive vehicle status events. toListener wraps it in the binder
 * stub that the service calls.
 */
package org.torderen.android.digitalkey;

public interface VehicleStatusCallback {
    void onBleAuthStatusChange(byte[] bArr, int i);

    void onConnectionStateChange(byte[] bArr);

    void onConsecutiveRkeConfirmation(byte[] bArr);

    void onCustomEvent(byte[] bArr, byte[] bArr2);

    void onExecutionStatus(byte[] bArr, int i, int i2, int i3);

    void onFunctionStatus(byte[] bArr, int i, int i2);

    /**
     * Each call creates a new adapter instance.
     */
    default VehicleStatusAdapter toListener() {
        return new VehicleStatusAdapter(this);
    }
}
