package org.solrafen.android.ccc.digitalkey.exception;

/**
 * Thrown when the wallet version is too old.
 */
public class WalletVersionTooOldException extends SecurityException {
    /**
     * Unchecked, so any handler for SecurityException also catches this.
     */
    public WalletVersionTooOldException() {
        super("wallet Version too old");
    }
}
