/*
 * Captures one RKE action request for a vehicle, with its action type and parameter, and forwards
 * it to requestRkeAction when invoked.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;


public final class RkeActionCall implements DigitalKeyClient.FrameworkAction {
    public final String vehicleId;
    public final int actionType;
    public final int actionParam;
    public final DigitalKeyCallback callback;

    public RkeActionCall(String str, int i, int i2, DigitalKeyCallback requestActionCallback) {
        this.vehicleId = str;
        this.actionType = i;
        this.actionParam = i2;
        this.callback = requestActionCallback;
    }

    @Override // org.solrafen.android.ccc.digitalkey.DigitalKeyClient.FrameworkAction
    public final void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws RemoteException {
        // RemoteException is declared rather than handled. Wrapped in SafeRemoteCall, it becomes
        // error 21012 for the callback.
        iDigitalKeyFramework.requestRkeAction(this.vehicleId, this.actionType, this.actionParam, this.callback);
    }
}
