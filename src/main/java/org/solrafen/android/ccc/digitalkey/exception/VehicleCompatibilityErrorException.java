package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Indicates a problem in the compatibility setup of the vehicle.
 */
public class VehicleCompatibilityErrorException extends IllegalArgumentException {
    /**
     * Unchecked; a catch of IllegalArgumentException also catches this.
     */
    public VehicleCompatibilityErrorException(String message) {
        super(message);
    }
}
