/*
 * Supplies a client for one listener. With no existing client it builds a new DigitalKeyClient.
 * Otherwise it attaches the listener to the existing client and returns that same instance.
 */
package org.solrafen.android.ccc.digitalkey;

import android.content.Context;

import java.util.function.UnaryOperator;

public final class DigitalKeyClientFactory implements UnaryOperator<DigitalKeyClient> {
    public final Context context;
    public final DigitalKeyClient.ConnectionListener listener;

    public DigitalKeyClientFactory(Context context, DigitalKeyClient.ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final DigitalKeyClient apply(DigitalKeyClient t) {
        DigitalKeyClient.ConnectionListener connectionListener;
        DigitalKeyClient client = t;
        if (client == null) {
            connectionListener = this.listener;
            client = new DigitalKeyClient(this.context, connectionListener);
        } else {
            connectionListener = this.listener;
            BoundCallbackNotifier notifier = new BoundCallbackNotifier(connectionListener, client);
            ServiceConnector connector = client.connector;
            // If the existing client is already bound, onReady runs right away. Otherwise the
            // notifier is queued and may start a new bind.
            connector.withFramework(notifier);
            Runnable consumer = connectionListener::onFailure;
            // Each call on an existing client appends one more failure callback, and all of them
            // run on the next disconnect.
            connector.disconnectListeners.add(consumer);
        }
        return client;
    }
}
