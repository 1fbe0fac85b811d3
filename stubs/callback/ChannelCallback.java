// Stand-in for the quick-app channel SDK's channel events (callback.ChannelCallback).
package callback;

import core.ButtonAdapter;
import core.CarAlertAdapter;
import core.ChannelCodec;

public interface ChannelCallback {
    void onOpen(CarAlertAdapter endpoint);

    void onMessage(ChannelCodec codec, ButtonAdapter message);

    void onError(CarAlertAdapter endpoint, int code, String message);

    void onClose(CarAlertAdapter endpoint, int code, String reason);
}
