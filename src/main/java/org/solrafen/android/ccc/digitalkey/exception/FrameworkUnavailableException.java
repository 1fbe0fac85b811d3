package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Indicates that the framework is unavailable.
 */
public class FrameworkUnavailableException extends RuntimeException {
    /**
     * Unchecked; a catch of RuntimeException also catches this.
     */
    public FrameworkUnavailableException(String message) {
        super(message);
    }
}
