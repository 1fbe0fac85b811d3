package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown when NFC is turned off.
 */
public class NfcOffException extends UnsupportedOperationException {

    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public NfcOffException(String message) {
        super(message);
    }
}
