/*
 * Immutable holder of one timeout in seconds. The value is stored as given without any range
 * check, and toString prints it inside single quotes.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

@Keep
public class ActiveTask {
    private final long timeoutSeconds;

    public ActiveTask(long timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    @Override
    public String toString() {
        return "ActiveTask{" +
                "timeoutSeconds='" + timeoutSeconds +
                "'}";
    }
}
