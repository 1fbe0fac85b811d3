package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Exception to be thrown by the API in case an error has occurred for which a dedicated exception
 * type is not available.
 */
public class UnspecifiedErrorException extends IllegalArgumentException {

    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public UnspecifiedErrorException(String message) {
        super(message);
    }
}
