/*
 * Turns a ConnectionCallback into a ServiceAction: getting a channel reports onConnected and
 * unavailability reports onDisconnected; the channel itself is never used.
 */
package org.torderen.android.digitalkey;


public final class ConnectionForwarder implements DigitalKeyServiceClient.ServiceAction {
    public final ConnectionCallback listener;

    public ConnectionForwarder(ConnectionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void execute(RequestChannel channel) {
        listener.onConnected();
    }

    @Override
    public final void onUnavailable() {
        listener.onDisconnected();
    }
}
