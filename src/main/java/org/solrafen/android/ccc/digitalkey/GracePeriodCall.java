/*
 * Chooses between two framework calls for one vehicle, using an integer mode fixed at
 * construction. DigitalKeyClient.connectVehicle builds it with mode 1.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;

public final class GracePeriodCall implements DigitalKeyClient.FrameworkAction {
    /**
     * Read only in invoke. Every non-zero value behaves alike, so modes 1 and 7 both connect the
     * vehicle.
     */
    public final int fieldMode;
    public final String vehicleId;
    public final DigitalKeyCallback callback;

    /**
     * Unlike the other call classes, this constructor takes the mode as its last argument.
     */
    public GracePeriodCall(String vehicleId, DigitalKeyCallback callback, int x) {
        fieldMode = x;
        this.vehicleId = vehicleId;
        this.callback = callback;
    }

    @Override // org.solrafen.android.ccc.digitalkey.DigitalKeyClient.FrameworkAction
    public final void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws RemoteException {
        // mode 0 checks the grace period, any other mode connects the vehicle
        switch (fieldMode) {
            case 0:
                iDigitalKeyFramework.checkUserAuthenticationGracePeriod(vehicleId, callback);
                return;
            default:
                iDigitalKeyFramework.connectVehicle(vehicleId, callback);
                return;
        }
    }
}
