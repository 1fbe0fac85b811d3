package vehicledata;

import android.os.Bundle;

import org.torderen.android.digitalkey.Actions;
import org.torderen.android.digitalkey.RequestChannel;
import org.torderen.android.digitalkey.ResponseParser;
import org.torderen.android.digitalkey.ResultCallback;

/**
 * Sends the key id and the data bytes to requestVehicleProprietaryData, in the form of the other
 * framework requests (SignatureRequest). The reply's "data" bytes go to the callback.
 */
public final class VehicleProprietaryDataTask implements Actions.Action {
    public final byte[] keyId;
    public final byte[] data;
    public final ResultCallback sink;

    public VehicleProprietaryDataTask(byte[] keyId, byte[] data, ResultCallback sink) {
        this.keyId = keyId;
        this.data = data;
        this.sink = sink;
    }

    @Override
    public final void execute(RequestChannel requestChannel) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putByteArray("keyId", this.keyId);
        bundle.putByteArray("data", this.data);
        requestChannel.request("DigitalKeyFramework.requestVehicleProprietaryData", bundle, this.sink.wrap(ResponseParser.signatureParser));
    }
}
