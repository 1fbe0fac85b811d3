/*
 * Told when the service connection becomes usable or unavailable.
 */
package org.torderen.android.digitalkey;

public interface ConnectionCallback {
    void onConnected();
    void onDisconnected();
}
