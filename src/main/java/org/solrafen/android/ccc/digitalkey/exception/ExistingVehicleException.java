package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown if the vehicle already exists.
 */
public class ExistingVehicleException extends IllegalArgumentException {

    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public ExistingVehicleException(String message) {
        super(message);
    }
}
