/*
 * Holds private code, message and data fields with no declared accessors.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

@Keep
public class SwitchCarResult {
    private int code;

    private String message;

    private Object data;
}
