package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case it is not possible to contact the backend of the service provider.
 */
public class ServerUnreachableException extends IllegalStateException {

    /**
     * Unchecked; a catch of IllegalStateException also catches this.
     */
    public ServerUnreachableException(String message) {
        super(message);
    }
}
