package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Indicates that DK Applet version in use is not compatible.
 */
public class NoDkAppletVersionMatchException extends IllegalArgumentException {
    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public NoDkAppletVersionMatchException(String message) {
        super(message);
    }
}
