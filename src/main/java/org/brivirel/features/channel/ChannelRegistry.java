/*
 * Holds one process-wide map from id to ChannelListener, which ChannelEventDispatcher reads. The
 * map is a raw ConcurrentHashMap, so callers cast what they get from it.
 */
package org.brivirel.features.channel;

import core.ButtonAdapter;
import core.Channel;
import info.ChannelInfo;

import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRegistry {
    public volatile boolean ready;
    public ConcurrentHashMap listeners;

    public interface ChannelListener {
        void onStart(ChannelInfo channelInfo);

        void onOpen(Channel channel);

        void onError(Channel channel, int code, String message);

        void onClose(Channel channel, int code, String reason);

        void onMessage(Channel channel, ButtonAdapter message);
    }

    public static final class InstanceHolder {
        public static final ChannelRegistry INSTANCE = new ChannelRegistry();

        static {
            // Static initializers run in textual order, so INSTANCE already exists here, and
            // listeners is filled in before the holder class finishes initializing.
            InstanceHolder.INSTANCE.listeners = new ConcurrentHashMap<>();
        }
    }
}
