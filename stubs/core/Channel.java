// Stand-in for the quick-app channel SDK's channel (core.Channel): sends a message (what 0) to the peer.
package core;

import android.os.Message;
import android.os.RemoteException;

public final class Channel {
    public final ChannelCodec codec;

    public Channel(ChannelCodec codec) {
        this.codec = codec;
    }

    public boolean send(ButtonAdapter message) {
        Message msg = Message.obtain(null, 0);
        msg.setData(message.data);
        try {
            codec.peer.send(msg);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
}
