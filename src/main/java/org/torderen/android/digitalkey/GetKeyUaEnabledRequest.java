/*
 * Asks the service through "DigitalKeyFramework.getKeyUAEnabled" for the key's state and reads the
 * reply as a status list.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public final class GetKeyUaEnabledRequest implements Actions.Action {
    public final byte[] keyId;

    public final int type;

    public final ResultCallback callback;

    public GetKeyUaEnabledRequest(ResultCallback callback, byte[] keyId) {
        this.keyId = keyId;
        // Always 1; the constructor takes no type argument, so every instance sends type 1.
        this.type = 1;
        this.callback = callback;
    }

    @Override
    public void execute(RequestChannel channel) throws Exception {
        Bundle request = new Bundle();
        request.putByteArray("keyId", keyId);
        request.putInt("type", type);
        channel.request(
                "DigitalKeyFramework.getKeyUAEnabled",
                request,
                callback.wrap(ResponseParser.statusListParser)
        );
    }
}
