package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if an abort of the owner pairing has been requested.
 */
public class OwnerPairingAbortRequestedException extends UnsupportedOperationException {

    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public OwnerPairingAbortRequestedException(String message) {
        super(message);
    }
}
