package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case an entity with the provided id does not exist.
 */
public class NotFoundException extends IllegalArgumentException {
    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public NotFoundException(String message) {
        super(message);
    }
}
