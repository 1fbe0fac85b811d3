/*
 * Holds the server envelope of code, message, success flag and data, plus a nested error object,
 * filled through public fields and setters or built locally with error(). logControl picks
 * LOG_CLEARTEXT_PART when success is true and LOG_ALL otherwise, and traceControl returns true
 * only when success is false.
 */
package com.platform.account.net.netrequest.uc;

import androidx.annotation.Keep;

import com.platform.account.net.trace.ITraceController;
import com.platform.account.net.trace.LogScope;

import java.util.Map;

import m5.b_2;

@Keep
public class CoreResponseAndError<Result, ErrorData> implements ITraceController {

    @Keep
    public static class ErrorResp<ErrorData> {
        public int code;

        @b_2(value = "message", alternate = {"msg"})
        public String message;

        public ErrorData errorData;
    }

    public int code;

    @b_2(value = "message", alternate = {"msg"})
    public String message;

    public boolean success;

    public Result data;

    /**
     * Unlike error.errorData, this field is assigned only in the constructor here, so error()
     * fills it while getError() stays null on such instances.
     */
    private ErrorData errorData;

    public ErrorResp<ErrorData> error;

    /**
     * success stays false and data null, so an instance from error() gets LOG_ALL from logControl
     * and true from traceControl.
     */
    private CoreResponseAndError(int code, String message, ErrorData errorData) {
        this.code = code;
        this.message = message;
        this.errorData = errorData;
    }

    public static <Result, ErrorData> CoreResponseAndError<Result, ErrorData> error(int code,
                                                                                             String message, ErrorData errorData) {
        CoreResponseAndError<Result, ErrorData> response = new CoreResponseAndError<>(code, message, errorData);
        return response;
    }

    public int getCode() {
        return code;
    }

    public Result getData() {
        return data;
    }

    public ErrorResp<ErrorData> getError() {
        return error;
    }

    public ErrorData getErrorData() {
        return errorData;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public LogScope logControl() {
        return success ? LogScope.LOG_CLEARTEXT_PART : LogScope.LOG_ALL;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Result data) {
        this.data = data;
    }

    public void setError(ErrorResp<ErrorData> error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public boolean traceControl(Map<String, String> trace) {
        return !success;
    }
}
