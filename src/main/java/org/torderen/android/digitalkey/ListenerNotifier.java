/*
 * Reports each ServiceAction it is given as unavailable by calling onUnavailable, never execute.
 */
package org.torderen.android.digitalkey;

import java.util.function.Consumer;

public final class ListenerNotifier implements Consumer<DigitalKeyServiceClient.ServiceAction> {
    @Override
    public void accept(DigitalKeyServiceClient.ServiceAction action) {
        action.onUnavailable();
    }
}
