/*
 * Holds one request to continue an RKE action, with its action type, parameter and byte payload,
 * and forwards it unchanged to the framework when invoked.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;


public final class ContinueRkeActionCall implements DigitalKeyClient.FrameworkAction {
    public final String vehicleId;
    public final int actionType;
    public final int actionParam;
    public final byte[] payload;
    public final DigitalKeyCallback callback;

    public ContinueRkeActionCall(String str, int i, int i2, byte[] bArr, DigitalKeyCallback continueRkeActionCallback) {
        this.vehicleId = str;
        this.actionType = i;
        this.actionParam = i2;
        // The payload array is stored by reference, so changing its contents before invoke runs
        // changes what is sent.
        this.payload = bArr;
        this.callback = continueRkeActionCallback;
    }

    @Override // org.solrafen.android.ccc.digitalkey.DigitalKeyClient.FrameworkAction
    public final void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws RemoteException {
        // The same callback object receives the framework's reply. Exceptions reach whoever
        // invokes this action.
        iDigitalKeyFramework.continueRkeAction(this.vehicleId, this.actionType, this.actionParam, this.payload, this.callback);
    }
}
