/*
 * Sends one of two keyId-only framework requests over a RequestChannel, picked by type. Type 0
 * asks whether the key needs Bluetooth pairing and reads a boolean with connectionStatusParser.
 * Any other type unregisters the key change event listener and reads the reply with ackParser.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class BluetoothPairRequest implements Actions.Action {
    public final byte[] keyId;
    public final ResultCallback sink;
    public final int type;

    public BluetoothPairRequest(int i, ResultCallback resultSink, byte[] bArr) {
        this.type = i;
        this.keyId = bArr;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        ResultCallback resultSink = this.sink;
        byte[] bArr = this.keyId;
        // Only 0 is matched, so type 1 or any other value sends unregisterKeyChangeEventListener.
        // connectionStatusParser gives false when the reply has no "data".
        switch (this.type) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putByteArray("keyId", bArr);
                requestChannel.request("DigitalKeyFramework.needBluetoothPair", bundle, resultSink.wrap(ResponseParser.connectionStatusParser));
                return;
            default:
                Bundle bundle2 = new Bundle();
                bundle2.putByteArray("keyId", bArr);
                requestChannel.request("DigitalKeyFramework.unregisterKeyChangeEventListener", bundle2, resultSink.wrap(ResponseParser.ackParser));
                return;
        }
    }
}
