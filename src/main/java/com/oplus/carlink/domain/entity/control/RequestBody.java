/*
 * Carries one request as a fixed RequestType plus a mutable message and params string. With the
 * shorter constructors, message defaults to an empty string and params to null. Only message and
 * params can be changed after construction.
 */
package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

/**
 * Class of RequestBody. Used to record the instance of getting the request.
 *
 */
@Keep
public final class RequestBody {
    /**
     * Final with no setter, so a different request type needs a new RequestBody.
     */
    private final RequestType requestType;
    private String message = "";
    private String params;

    public RequestBody(RequestType requestType) {
        this.requestType = requestType;
    }

    public RequestBody(RequestType requestType, String message) {
        this.requestType = requestType;
        this.message = message;
    }

    public RequestBody(RequestType requestType, String message, String params) {
        this.requestType = requestType;
        this.message = message;
        this.params = params;
    }

    public String getMessage() {
        return message;
    }

    public String getParams() {
        return params;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "RequestBody{" +
                "requestType=" + requestType +
                ", message='" + message + '\'' +
                ", params=" + params +
                '}';
    }
}
