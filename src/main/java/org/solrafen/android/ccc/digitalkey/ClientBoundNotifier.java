/*
 * Typed counterpart of BoundCallbackNotifier. ServiceConnector passes it the bound framework, and
 * it ignores that value and reports the stored client as ready.
 */
package org.solrafen.android.ccc.digitalkey;

import java.util.function.Consumer;

public final class ClientBoundNotifier implements Consumer<IDigitalKeyFramework> {
    public final DigitalKeyClient client;
    public final DigitalKeyClient.ConnectionListener listener;

    public ClientBoundNotifier(DigitalKeyClient.ConnectionListener connectionListener, DigitalKeyClient digitalKeyClient) {
        this.client = digitalKeyClient;
        this.listener = connectionListener;
    }

    @Override
    public final void accept(IDigitalKeyFramework digitalKeyFramework) {
        // Runs once per registration, either immediately or when the queue is drained.
        this.listener.onReady(this.client);
    }
}
