/*
 * Declares Action, one unit of work run against a RequestChannel that is allowed to throw.
 */
package org.torderen.android.digitalkey;

public abstract class Actions {
    @FunctionalInterface
    public interface Action {
        void execute(RequestChannel channel) throws Exception;
    }
}
