/*
 * Holds a vehicle id and a grace period duration and passes both, with the callback, to
 * setUserAuthenticationGracePeriod when invoked.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;


public final class SetGracePeriodCall implements DigitalKeyClient.FrameworkAction {
    public final String vehicleId;
    /**
     * Forwarded unchanged as a long. No unit or range is applied here.
     */
    public final long gracePeriodDuration;
    public final DigitalKeyCallback callback;

    public SetGracePeriodCall(String vehicleId, long gracePeriodDuration, DigitalKeyCallback callback) {
        this.vehicleId = vehicleId;
        this.gracePeriodDuration = gracePeriodDuration;
        this.callback = callback;
    }

    @Override
    public final void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws RemoteException {
        iDigitalKeyFramework.setUserAuthenticationGracePeriod(this.vehicleId, this.gracePeriodDuration, this.callback);
    }
}
