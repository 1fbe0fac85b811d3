package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case the owner pairing failed while executing the Track Key command.
 */
public class OwnerPairingTrackKeyNonRetryableError extends UnsupportedOperationException {

    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public OwnerPairingTrackKeyNonRetryableError(String message) {
        super(message);
    }
}
