package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if the given password does not match the password setup on device.
 */
public class WrongPasswordException extends SecurityException {
    /**
     * Unchecked; a catch of SecurityException also catches this.
     */
    public WrongPasswordException(String message) {
        super(message);
    }
}
