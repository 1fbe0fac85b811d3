package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Exception to be thrown in case the caller is not allowed to access the DigitalKey service.
 */
public class AccessControlException extends SecurityException {
    /**
     * Unchecked, so any handler for SecurityException also catches this.
     */
    public AccessControlException() {
        super("access DigitalKey service is not allowed");
    }
}
