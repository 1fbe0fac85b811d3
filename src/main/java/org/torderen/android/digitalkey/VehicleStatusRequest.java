/*
 * Asks the framework for vehicle status for a key. It sends the entity ids and the requestAll
 * flag, and expects only an acknowledgement through ackParser.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class VehicleStatusRequest implements Actions.Action {
    public final int[] entityIds;
    public final byte[] keyId;
    public final boolean requestAll;
    public final ResultCallback sink;

    public VehicleStatusRequest(byte[] bArr, int[] iArr, boolean z, ResultCallback resultSink) {
        this.keyId = bArr;
        this.entityIds = iArr;
        this.requestAll = z;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyId", this.keyId);
        // The id array and the flag are both sent as given; this code does not check one against
        // the other.
        bundle.putIntArray("entityIds", this.entityIds);
        bundle.putBoolean("requestAll", this.requestAll);
        requestChannel.request("DigitalKeyFramework.requestVehicleStatus", bundle, this.sink.wrap(ResponseParser.ackParser));
    }
}
