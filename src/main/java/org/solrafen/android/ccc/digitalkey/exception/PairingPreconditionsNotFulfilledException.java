package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case the preconditions of the pairing are not fulfilled.
 */
public class PairingPreconditionsNotFulfilledException extends IllegalStateException {

    /**
     * Unchecked; a catch of IllegalStateException also catches this.
     */
    public PairingPreconditionsNotFulfilledException(String message) {
        super(message);
    }
}
