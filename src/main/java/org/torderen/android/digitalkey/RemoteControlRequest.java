/*
 * Sends a remote vehicle control command. It puts the key id, function name, value type, value and
 * ctrlInfo array under fixed bundle keys, and the reply is read with remoteControlParser into a
 * list of RemoteControlFunction from "data".
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class RemoteControlRequest implements Actions.Action {
    public final byte[] keyId;
    public final String[] ctrlInfo;
    public final String funcName;
    public final ResultCallback sink;
    public final String value;
    public final int valueType;

    public RemoteControlRequest(byte[] bArr, String str, int i, String str2, String[] strArr, ResultCallback resultSink) {
        this.keyId = bArr;
        this.funcName = str;
        this.valueType = i;
        this.value = str2;
        this.ctrlInfo = strArr;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        // Each field is put as it stands. A null value or ctrlInfo is stored as a null entry, not
        // left out.
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyId", this.keyId);
        bundle.putString("funcName", this.funcName);
        bundle.putInt("valueType", this.valueType);
        bundle.putString("value", this.value);
        bundle.putStringArray("ctrlInfo", this.ctrlInfo);
        requestChannel.request("DigitalKeyFramework.remoteVehicleControl", bundle, this.sink.wrap(ResponseParser.remoteControlParser));
    }
}
