/*
 * Describes one inquiry as an InquiryType plus an optional message and parameter string. The three
 * constructors take the type alone, the type and message, or all three. Fields not passed keep
 * their defaults, and the type can be replaced later through setType.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

@Keep
public class Inquiry {
    private InquiryType type;
    /**
     * Starts as an empty string rather than null, so getMessage returns "" when only the type is
     * given.
     */
    private String message = "";
    private String params = null;

    public Inquiry(InquiryType type) {
        this.type = type;
    }

    public Inquiry(InquiryType type, String message) {
        this.type = type;
        this.message = message;
    }

    public Inquiry(InquiryType type, String message, String params) {
        this.type = type;
        this.message = message;
        this.params = params;
    }

    public String getMessage() {
        return message;
    }

    public String getParams() {
        return params;
    }

    public InquiryType getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setType(InquiryType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Inquiry{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}
