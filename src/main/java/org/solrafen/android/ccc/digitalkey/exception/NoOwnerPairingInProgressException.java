package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if there is no owner pairing for the given car in progress.
 */
public class NoOwnerPairingInProgressException extends IllegalStateException {
    /**
     * Unchecked; a catch of IllegalStateException also catches this.
     */
    public NoOwnerPairingInProgressException(String message) {
        super(message);
    }
}
