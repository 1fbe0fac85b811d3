/*
 * Runs each action drained from DigitalKeyServiceClient's queue on the newly connected
 * FrameworkConnection. It is the Consumer passed to forEach once the service connects.
 */
package org.torderen.android.digitalkey;

import java.util.function.Consumer;

public final class ConnectCallbackDispatcher implements Consumer {
    public final RequestChannel callback;

    public ConnectCallbackDispatcher(DigitalKeyServiceClient.FrameworkConnection frameworkConnection) {
        this.callback = frameworkConnection;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        ((DigitalKeyServiceClient.ServiceAction) obj).execute(this.callback);
    }
}
