/*
 * Sends one of two keyId-only framework requests over a RequestChannel, picked by type. Type 0
 * fetches the vehicle profile and parses its JSON "data" into VehicleProfileData. Any other type
 * fetches the digital key info as a list of DigitalKeyData.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class VehicleProfileRequest implements Actions.Action {
    public final byte[] keyId;
    public final ResultCallback sink;
    public final int type;

    public VehicleProfileRequest(int i, ResultCallback resultSink, byte[] bArr) {
        this.type = i;
        this.keyId = bArr;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        ResultCallback resultSink = this.sink;
        byte[] bArr = this.keyId;
        // Only 0 is matched, so any other value sends getDigitalKeyInfo. A reply with no "data"
        // string gives an empty profile for type 0.
        switch (this.type) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putByteArray("keyId", bArr);
                requestChannel.request("DigitalKeyFramework.getVehicleProfile", bundle, resultSink.wrap(ResponseParser.vehicleProfileParser));
                return;
            default:
                Bundle bundle2 = new Bundle();
                bundle2.putByteArray("keyId", bArr);
                requestChannel.request("DigitalKeyFramework.getDigitalKeyInfo", bundle2, resultSink.wrap(ResponseParser.keyInfoParser));
                return;
        }
    }
}
