package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if the friendly name is not valid in the given context.
 */
public class IllegalFriendlyNameException extends IllegalArgumentException {
    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public IllegalFriendlyNameException(String message) {
        super(message);
    }
}
