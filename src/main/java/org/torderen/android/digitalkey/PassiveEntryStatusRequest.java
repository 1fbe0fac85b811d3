/*
 * Sends one of two keyId-only framework requests over a RequestChannel, picked by type. Type 0
 * asks for the key's passive entry status and reads an int with authStatusParser. Any other type
 * queries the vehicle connection status and reads a boolean with connectionStatusParser.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class PassiveEntryStatusRequest implements Actions.Action {
    public final byte[] keyId;
    public final ResultCallback sink;
    public final int type;

    public PassiveEntryStatusRequest(int i, ResultCallback resultSink, byte[] bArr) {
        this.type = i;
        this.keyId = bArr;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        ResultCallback resultSink = this.sink;
        byte[] bArr = this.keyId;
        // Only 0 is matched, so any other value sends queryVehicleConnectionStatus. A missing
        // "data" reads as -1 for type 0 and as false otherwise.
        switch (this.type) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putByteArray("keyId", bArr);
                requestChannel.request("DigitalKeyFramework.getKeyPassiveEntryStatus", bundle, resultSink.wrap(ResponseParser.authStatusParser));
                return;
            default:
                Bundle bundle2 = new Bundle();
                bundle2.putByteArray("keyId", bArr);
                requestChannel.request("DigitalKeyFramework.queryVehicleConnectionStatus", bundle2, resultSink.wrap(ResponseParser.connectionStatusParser));
                return;
        }
    }
}
