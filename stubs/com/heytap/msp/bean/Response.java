// Stand-in for the MSP SDK's response bean (com.heytap.msp.bean.Response): a code and a message;
// create() makes one of the response class the caller asks for.
package com.heytap.msp.bean;

import java.io.Serializable;

public class Response implements Serializable {
    private int code;
    private String message;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public static <T extends Response> T create(int code, String message, Class<T> type) {
        T response;
        try {
            response = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no public no-arg constructor: " + type, e);
        }
        response.setCode(code);
        response.setMessage(message);
        return response;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + "}";
    }
}
