package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if the owner pairing timed out.
 */
public class OwnerPairingTimeOutException extends IllegalStateException {

    /**
     * Unchecked; a catch of IllegalStateException also catches this.
     */
    public OwnerPairingTimeOutException(String message) {
        super(message);
    }
}
