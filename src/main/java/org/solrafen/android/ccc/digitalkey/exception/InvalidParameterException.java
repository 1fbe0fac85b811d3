package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case a provided parameter is invalid.
 */
public class InvalidParameterException extends IllegalArgumentException {
    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public InvalidParameterException(String message) {
        super(message);
    }
}
