/*
 * Captures a request to stop an RKE action for one vehicle and forwards the vehicle id, action
 * type, parameter and callback to stopRkeAction when invoked.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;


public final class StopRkeActionCall implements DigitalKeyClient.FrameworkAction {
    public final String vehicleId;
    public final int actionType;
    public final int actionParam;
    public final DigitalKeyCallback callback;

    /**
     * Same fields as RkeActionCall, and only the framework method invoked differs.
     */
    public StopRkeActionCall(String str, int i, int i2, DigitalKeyCallback stopRkeActionCallback) {
        this.vehicleId = str;
        this.actionType = i;
        this.actionParam = i2;
        this.callback = stopRkeActionCallback;
    }

    @Override // org.solrafen.android.ccc.digitalkey.DigitalKeyClient.FrameworkAction
    public final void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws RemoteException {
        iDigitalKeyFramework.stopRkeAction(this.vehicleId, this.actionType, this.actionParam, this.callback);
    }
}
