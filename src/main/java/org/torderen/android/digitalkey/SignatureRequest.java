/*
 * Asks the framework to sign a byte array with the given key. The key id and data go in the
 * bundle, and the reply is read with signatureParser, which returns the "data" byte array.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class SignatureRequest implements Actions.Action {
    public final byte[] data;
    public final byte[] keyId;
    public final ResultCallback sink;

    public SignatureRequest(byte[] bArr, byte[] bArr2, ResultCallback resultSink) {
        this.keyId = bArr;
        this.data = bArr2;
        this.sink = resultSink;
    }

    @Override // org.torderen.android.digitalkey.Actions.Action
    public final void execute(RequestChannel requestChannel) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyId", this.keyId);
        bundle.putByteArray("data", this.data);
        requestChannel.request("DigitalKeyFramework.requestSignature", bundle, this.sink.wrap(ResponseParser.signatureParser));
    }
}
