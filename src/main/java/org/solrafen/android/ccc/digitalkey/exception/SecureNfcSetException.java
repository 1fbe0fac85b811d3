/*
 * A SecurityException subclass that carries only the message its caller supplies.
 */
package org.solrafen.android.ccc.digitalkey.exception;

public class SecureNfcSetException extends SecurityException {

    public SecureNfcSetException(String message) {
        super(message);
    }
}
