package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if the maximum number of retrying password errors has been exceeded.
 */

public class PasswordErrorRetryCounterLimitExceededException extends SecurityException {
    /**
     * Unchecked; a catch of SecurityException also catches this.
     */
    public PasswordErrorRetryCounterLimitExceededException(String message) {
        super(message);
    }
}
