/*
 * Sends registerVehicleStatus with the key id and the isRegister flag in a single bundle. The same
 * request both registers and unregisters, depending on the flag. The reply is read with ackParser,
 * which yields null.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class RegisterVehicleStatusRequest implements Actions.Action {
    public final boolean isRegister;
    public final byte[] keyId;
    public final ResultCallback sink;

    public RegisterVehicleStatusRequest(byte[] bArr, boolean z, ResultCallback resultSink) {
        this.keyId = bArr;
        this.isRegister = z;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyId", this.keyId);
        bundle.putBoolean("isRegister", this.isRegister);
        requestChannel.request("DigitalKeyFramework.registerVehicleStatus", bundle, this.sink.wrap(ResponseParser.ackParser));
    }
}
