package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if the max. number of digital keys is exceeded.
 */
public class NumberOfKeysLimitExceededException extends IllegalStateException {

    /**
     * Unchecked; a catch of IllegalStateException also catches this.
     */
    public NumberOfKeysLimitExceededException(String message) {
        super(message);
    }
}
