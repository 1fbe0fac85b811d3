package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case a request to cancel an owner pairing is received after that owner pairing was
 * made uncancellable.
 */
public class OwnerPairingUncancellableException extends IllegalStateException {

    /**
     * Unchecked; a catch of IllegalStateException also catches this.
     */
    public OwnerPairingUncancellableException(String message) {
        super(message);
    }
}
