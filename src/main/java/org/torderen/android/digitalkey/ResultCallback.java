/*
 * Receives one request's outcome, either a parsed result or an error code with message and extra
 * info.
 */
package org.torderen.android.digitalkey;

public interface ResultCallback<T> {
    void onResult(T result);

    void onError(int code, String message, String additionalInfo);

    /**
     * Pairs this callback with a parser in a CallbackStub, which is the object actually handed to
     * the service.
     */
    default CallbackStub wrap(ResponseParser parser) {
        return new CallbackStub<>(this, parser);
    }
}
