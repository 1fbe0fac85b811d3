package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Indicates that no mutually supported SPAKE version can be found between wallet and vehicle.
 */
public class NoSpakeVersionMatchException extends IllegalArgumentException {
    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public NoSpakeVersionMatchException(String message) {
        super(message);
    }
}
