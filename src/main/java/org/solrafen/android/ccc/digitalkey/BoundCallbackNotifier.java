/*
 * Adapts a connection listener to a framework consumer. When it is handed the framework, whatever
 * object that is, it tells the listener that the stored client is ready.
 */
package org.solrafen.android.ccc.digitalkey;

import java.util.function.Consumer;

public final class BoundCallbackNotifier implements Consumer {
    public final DigitalKeyClient.ConnectionListener listener;
    public final DigitalKeyClient client;

    public BoundCallbackNotifier(DigitalKeyClient.ConnectionListener listener, DigitalKeyClient digitalKeyClient) {
        this.listener = listener;
        this.client = digitalKeyClient;
    }

    @Override
    public final void accept(Object obj) {
        this.listener.onReady(this.client);
    }
}
