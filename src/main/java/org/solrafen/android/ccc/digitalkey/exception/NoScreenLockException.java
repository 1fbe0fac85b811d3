package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown when no screen lock is enabled.
 */
public class NoScreenLockException extends SecurityException {
    /**
     * Unchecked; a catch of SecurityException also catches this.
     */
    public NoScreenLockException(String message) {
        super(message);
    }
}
