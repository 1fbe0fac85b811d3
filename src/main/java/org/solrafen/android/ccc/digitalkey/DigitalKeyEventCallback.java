/*
 * Adapts the IDigitalKeyEventCallback stub for subclasses. The four internal change and
 * notification methods are final and forward their arguments unchanged to matching abstract
 * methods that a subclass must implement. The set and send status methods are final and empty, so
 * their status values are dropped and a subclass can't override them. The OEM message, connection
 * status and wcc methods are empty by default but can be overridden.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;

public abstract class DigitalKeyEventCallback extends IDigitalKeyEventCallback.Stub {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;

    public abstract void onProprietaryDataChanged();
    public abstract void onVehicleNotificationReceived(byte[] secureVehicleNotificationFields);
    public abstract void onStatusChanged(String status);
    public abstract void onUserAuthenticationPolicyChanged(String userAuthenticationPolicy);

    @Override
    public void onVehicleOemAppMessageReceived(byte[] oemAppMessage) throws RemoteException {
    }

    @Override
    public void onVehicleConnectionStatusUpdated(boolean connected) throws RemoteException {
    }

    @Override
    public void onWccChanged(String wcc) throws RemoteException{

    }

    @Override
    public final void onProprietaryDataChangedInternal() {
        onProprietaryDataChanged();
    }

    @Override
    public final void onVehicleNotificationReceivedInternal(byte[] secureVehicleNotificationFields) {
        onVehicleNotificationReceived(secureVehicleNotificationFields);
    }

    @Override
    public final void onStatusChangedInternal(String status) {
        onStatusChanged(status);
    }

    @Override
    public final void onUserAuthenticationPolicyChangedInternal(String userAuthenticationPolicy) {
        onUserAuthenticationPolicyChanged(userAuthenticationPolicy);
    }

    /**
     * Final with an empty body: the status int for this call is ignored, and every other set or
     * send method below behaves the same way.
     */
    @Override
    public final void onSetPreferredInternal(int status) {
    }

    @Override
    public final void onSetUaPolicyInternal(int status) {
    }

    @Override
    public final void onSetNewVehiclePolicyInternal(int status) {
    }

    @Override
    public final void onSetRkeAuthConfigInternal(int status) {
    }

    @Override
    public final void onSendRekCmdInternal(int status) {
    }

    @Override
    public final void onSendThroughCmdInternal(int status) {
    }
}
