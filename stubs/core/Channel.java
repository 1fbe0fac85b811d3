// Stand-in for the quick-app channel SDK's channel (core.Channel): sends a message (what 0) to the peer, or
// closes it (what -3).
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

    /** Closes the channel from this side: the peer gets what -3. */
    public void close() throws RemoteException {
        codec.peer.send(Message.obtain(null, -3));
    }
}
