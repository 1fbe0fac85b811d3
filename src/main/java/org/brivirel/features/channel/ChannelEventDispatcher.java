/*
 * Routes channel callbacks to listeners. For each open, message, error or close event, it finds
 * the listener stored in the ChannelRegistry singleton under the event source's id and forwards
 * the event with the one channel given at construction. Events whose id has no registered listener
 * are dropped without notice.
 */
package org.brivirel.features.channel;

import core.ButtonAdapter;
import core.CarAlertAdapter;
import core.Channel;
import core.ChannelCodec;

import callback.ChannelCallback;

public final class ChannelEventDispatcher implements ChannelCallback {
    /**
     * Passed to every listener call, whichever codec raised the event.
     */
    public final Channel channel;

    public ChannelEventDispatcher(Channel channel) {
        this.channel = channel;
    }

    @Override
    public final void onClose(CarAlertAdapter calnoMexAdapter, int code, String reason) {
        // The adapter is cast to ChannelCodec to read its id, so any other runtime type throws
        // ClassCastException here; onError and onOpen rely on the same cast.
        ChannelRegistry.ChannelListener listener = (ChannelRegistry.ChannelListener) ChannelRegistry.InstanceHolder.INSTANCE.listeners.get(((ChannelCodec) calnoMexAdapter).id);
        if (listener != null) {
            listener.onClose(channel, code, reason);
        }
    }

    @Override
    public final void onMessage(ChannelCodec channelCodec, ButtonAdapter buttonAdapter) {
        // Unlike the other callbacks, this one receives the ChannelCodec directly, so no cast is
        // needed.
        ChannelRegistry.ChannelListener listener = (ChannelRegistry.ChannelListener) ChannelRegistry.InstanceHolder.INSTANCE.listeners.get(channelCodec.id);
        if (listener != null) {
            listener.onMessage(channel, buttonAdapter);
        }
    }

    @Override
    public final void onError(CarAlertAdapter calnoMexAdapter, int type, String message) {
        ChannelRegistry.ChannelListener listener = (ChannelRegistry.ChannelListener) ChannelRegistry.InstanceHolder.INSTANCE.listeners.get(((ChannelCodec) calnoMexAdapter).id);
        if (listener != null) {
            listener.onError(channel, type, message);
        }
    }

    @Override
    public final void onOpen(CarAlertAdapter calnoMexAdapter) {
        ChannelRegistry.ChannelListener listener = (ChannelRegistry.ChannelListener) ChannelRegistry.InstanceHolder.INSTANCE.listeners.get(((ChannelCodec) calnoMexAdapter).id);
        if (listener != null) {
            listener.onOpen(channel);
        }
    }
}
