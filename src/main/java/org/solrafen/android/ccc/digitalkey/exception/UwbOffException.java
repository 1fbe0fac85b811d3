package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case UWB is turned off.
 */
public class UwbOffException extends UnsupportedOperationException {

    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public UwbOffException(String message) {
        super(message);
    }
}
