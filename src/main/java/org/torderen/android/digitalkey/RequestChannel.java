/*
 * Sends one named request with its argument Bundle and a binder callback for the reply.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

public interface RequestChannel {
    void request(String name, Bundle data, IDigitalKeyCallback callback) throws Exception;
}
