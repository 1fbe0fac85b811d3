/*
 * Sends a "DigitalKeyFramework.requestRkeAction" request with the key id, function id and action
 * id, and reads the reply with ackParser. ActionDispatcher.requestRkeAction creates one per call,
 * and any exception from the channel passes up to dispatch, which reports it as the generic error.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class RequestRkeActionRequest implements Actions.Action {
    public final byte[] keyId;

    public final int functionId;

    public final int actionId;

    public final ResultCallback callback;

    public RequestRkeActionRequest(byte[] keyId, int functionId, int actionId, ResultCallback callback) {
        this.keyId = keyId;
        this.functionId = functionId;
        this.actionId = actionId;
        this.callback = callback;
    }

    @Override
    public void execute(RequestChannel channel) throws Exception {
        Bundle request = new Bundle();
        request.putByteArray("keyId", keyId);
        request.putInt("functionId", functionId);
        request.putInt("actionId", actionId);
        channel.request("DigitalKeyFramework.requestRkeAction", request, callback.wrap(ResponseParser.ackParser));
    }
}
