/*
 * Captures the arguments of one RKE status subscription change and replays them against the
 * framework once it is available.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;


public final class ChangeRkeStatusCall implements DigitalKeyClient.FrameworkAction {
    public final String vehicleId;
    public final int[] subTypes;
    public final int[] eventTypes;
    public final boolean subscribe;
    public final DigitalKeyCallback callback;

    public ChangeRkeStatusCall(String str, int[] iArr, int[] iArr2, DigitalKeyCallback requestAllStatusCallback) {
        this.vehicleId = str;
        this.subTypes = iArr;
        this.eventTypes = iArr2;
        // The constructor offers no choice here, so every instance made through it asks to
        // subscribe.
        this.subscribe = true;
        this.callback = requestAllStatusCallback;
    }

    @Override // org.solrafen.android.ccc.digitalkey.DigitalKeyClient.FrameworkAction
    public final void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws RemoteException {
        // A thrown RemoteException propagates. When the call is wrapped in SafeRemoteCall, it
        // becomes error 21012 for the callback.
        iDigitalKeyFramework.changeRkeStatusSubscription(this.vehicleId, this.subTypes, this.eventTypes, this.subscribe, this.callback);
    }
}
