package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case an unsupported framework operation is requested.
 */
public class UnsupportedFrameworkOperationException extends UnsupportedOperationException {
    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public UnsupportedFrameworkOperationException(String message) {
        super(message);
    }
}
