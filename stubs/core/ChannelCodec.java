// Stand-in for the quick-app channel SDK's session (core.ChannelCodec): the listener id the peer asked for,
// the peer's package and the Messenger that reaches it.
package core;

import android.os.Messenger;

public final class ChannelCodec implements CarAlertAdapter {
    public final String id;
    public final String packageName;
    public final Messenger peer;

    public ChannelCodec(String id, String packageName, Messenger peer) {
        this.id = id;
        this.packageName = packageName;
        this.peer = peer;
    }
}
