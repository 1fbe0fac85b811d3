// Stand-in for the quick-app channel SDK's service-side handler (core.BaseChannelHandler): the Messenger
// protocol a card host speaks to the app's ChannelService. what -1 opens a channel (data "id" = the listener
// key in ChannelRegistry, "pkg" = the peer; replyTo = the peer's Messenger; the peer gets what -1 back),
// what 0 carries a message, what -3 closes the peer's channel (data "code", "reason"), what -2 closes all
// and ends the handler thread. Other codes are answered with an error to the peer.
package core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import info.ChannelInfo;

import java.util.ArrayList;
import java.util.HashSet;

import org.brivirel.features.channel.ChannelEventDispatcher;
import org.brivirel.features.channel.ChannelRegistry;

public class BaseChannelHandler extends Handler {
    public Context context;
    public HashSet<Channel> channels;
    public int[] messageCodes;

    public BaseChannelHandler(Looper looper) {
        super(looper);
    }

    private Channel find(Messenger peer) {
        if (peer == null) return null;
        IBinder binder = peer.getBinder();
        for (Channel channel : channels) {
            if (channel.codec.peer.getBinder() == binder) return channel;
        }
        return null;
    }

    private boolean known(int what) {
        for (int code : messageCodes) {
            if (code == what) return true;
        }
        return false;
    }

    private void reply(Messenger peer, int what, Bundle data) {
        if (peer == null) return;
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            peer.send(msg);
        } catch (RemoteException ignored) {
        }
    }

    private void close(Channel channel, int code, String reason) {
        channels.remove(channel);
        new ChannelEventDispatcher(channel).onClose(channel.codec, code, reason);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (!known(msg.what)) {
            Channel channel = find(msg.replyTo);
            if (channel != null) {
                new ChannelEventDispatcher(channel).onError(channel.codec, msg.what, "unsupported message");
            }
            Bundle error = new Bundle();
            error.putString("message", "unsupported message " + msg.what);
            reply(msg.replyTo, -4, error);
            return;
        }
        switch (msg.what) {
            case -1: {
                if (msg.replyTo == null || find(msg.replyTo) != null) return;
                String id = data.getString("id", "default");
                String pkg = data.getString("pkg", "");
                Channel channel = new Channel(new ChannelCodec(id, pkg, msg.replyTo));
                channels.add(channel);
                Object listener = ChannelRegistry.InstanceHolder.INSTANCE.listeners.get(id);
                if (listener != null) {
                    ((ChannelRegistry.ChannelListener) listener).onStart(new ChannelInfo(pkg));
                }
                new ChannelEventDispatcher(channel).onOpen(channel.codec);
                reply(msg.replyTo, -1, new Bundle());
                break;
            }
            case 0: {
                Channel channel = find(msg.replyTo);
                if (channel != null) {
                    new ChannelEventDispatcher(channel).onMessage(channel.codec, new ButtonAdapter(data));
                }
                break;
            }
            case -3: {
                Channel channel = find(msg.replyTo);
                if (channel != null) {
                    close(channel, data.getInt("code", 0), data.getString("reason"));
                }
                break;
            }
            case -2: {
                for (Channel channel : new ArrayList<>(channels)) {
                    close(channel, -2, "service destroyed");
                }
                getLooper().quitSafely();
                break;
            }
            default:
                break;
        }
    }
}
