/*
 * Sends a "DigitalKeyFramework.shareDigitalKey" request carrying the key id, friendly name, end
 * date, privilege, shareable key count and owner session id, and reads the reply with
 * booleanParser. All values are captured at construction and copied into a new Bundle on each
 * execute. Failures thrown by the channel propagate to the caller of execute.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

import java.time.LocalDateTime;

public final class ShareDigitalKeyRequest implements Actions.Action {
    public final byte[] keyId;

    public final String friendlyName;

    public final LocalDateTime endDate;

    public final String keyPrivilege;

    public final int shareableKeys;

    public final String ownerSessionId;

    public final ResultCallback callback;

    public ShareDigitalKeyRequest(byte[] keyId, String friendlyName, LocalDateTime endDate, String keyPrivilege, int shareableKeys, String ownerSessionId, ResultCallback callback) {
        this.keyId = keyId;
        this.friendlyName = friendlyName;
        this.endDate = endDate;
        this.keyPrivilege = keyPrivilege;
        this.shareableKeys = shareableKeys;
        this.ownerSessionId = ownerSessionId;
        this.callback = callback;
    }

    @Override
    public void execute(RequestChannel channel) throws Exception {
        Bundle request = new Bundle();
        request.putByteArray("keyId", keyId);
        request.putString("friendlyName", friendlyName);
        // LocalDateTime goes in as a Serializable, so the receiving side must read it back with
        // Java serialization rather than as a string.
        request.putSerializable("endDate", endDate);
        request.putString("keyPrivilege", keyPrivilege);
        // Stored as a plain int with no range check here; zero or negative values reach the
        // service unchanged.
        request.putInt("shareableKeys", shareableKeys);
        request.putString("ownerSessionId", ownerSessionId);
        channel.request("DigitalKeyFramework.shareDigitalKey", request, callback.wrap(ResponseParser.booleanParser));
    }
}
