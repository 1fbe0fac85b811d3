/*
 * Sends a "DigitalKeyFramework.consecutiveRkeAction" request built from the key id, function id,
 * action id and a data byte array, and reads the reply with ackParser. All values are fixed at
 * construction, so each run of execute sends the same request.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class ConsecutiveRkeActionRequest implements Actions.Action {
    public final byte[] keyId;

    public final int functionId;

    public final int actionId;

    public final byte[] data;

    public final ResultCallback callback;

    public ConsecutiveRkeActionRequest(byte[] keyId, int functionId, int actionId, byte[] data, ResultCallback callback) {
        this.keyId = keyId;
        this.functionId = functionId;
        this.actionId = actionId;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void execute(RequestChannel channel) throws Exception {
        Bundle request = new Bundle();
        request.putByteArray("keyId", keyId);
        request.putInt("functionId", functionId);
        request.putInt("actionId", actionId);
        // Unlike RequestRkeActionRequest, this request also carries the raw data array.
        request.putByteArray("data", data);
        // Exceptions from the channel are not caught here; through ActionDispatcher.dispatch they
        // become onError(-1, "unknown", "").
        channel.request("DigitalKeyFramework.consecutiveRkeAction", request, callback.wrap(ResponseParser.ackParser));
    }
}
