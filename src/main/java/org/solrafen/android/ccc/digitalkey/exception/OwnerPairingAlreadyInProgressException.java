package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if a new owner pairing is requested and there is another one in progress for the same car.
 */
public class OwnerPairingAlreadyInProgressException extends UnsupportedOperationException {

    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public OwnerPairingAlreadyInProgressException(String message) {
        super(message);
    }
}
