package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown in case BLE is turned off.
 */
public class BleOffException extends UnsupportedOperationException {

    /**
     * Unchecked; a catch of UnsupportedOperationException also catches this.
     */
    public BleOffException(String message) {
        super(message);
    }
}
