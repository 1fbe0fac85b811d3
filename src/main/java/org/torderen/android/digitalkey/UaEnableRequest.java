/*
 * Sets UA for a key. It always sends type 1 and encodes the on/off state in bypassDuration.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class UaEnableRequest implements Actions.Action {
    public final byte[] keyId;
    public final int type = 1;
    public final UaData status;
    public final ResultCallback sink;

    public UaEnableRequest(byte[] bArr, UaData uaData, ResultCallback resultSink) {
        this.keyId = bArr;
        this.status = uaData;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyId", this.keyId);
        bundle.putInt("type", this.type);
        UaData uaData = this.status;
        // When status is off, the duration is replaced by -1. UaData(300, true) sends 300, while
        // UaData(300, false) sends -1.
        bundle.putInt("bypassDuration", uaData.mStatus ? uaData.mBypassDuration : -1);
        requestChannel.request("DigitalKeyFramework.setKeyUAEnabled", bundle, this.sink.wrap(ResponseParser.ackParser));
    }
}
