/*
 * Outcome kinds a result can report, including COMPLETE, ERROR and UNKNOWN.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

/**
 * Type of ResultType.
 *
 */
@Keep
public enum ResultType {
    COMPLETE,
    ERROR,
    AUTH,
    SUBSCRIBE,
    VERIFY,
    UNBIND,
    UNKNOWN,
}
