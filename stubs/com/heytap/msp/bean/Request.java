// Stand-in for the MSP SDK's request bean (com.heytap.msp.bean.Request): an id, the caller header
// (BaseRequest) and, once answered, the inner callback that BaseSdkAgent.notifyInnerCallback hands the
// response to.
package com.heytap.msp.bean;

import java.io.Serializable;
import java.util.UUID;

public class Request implements Serializable {
    private String requestId = UUID.randomUUID().toString();
    private BaseRequest baseRequest;
    private transient Callback callback;

    /** Receives the response to this request. */
    public interface Callback {
        void onResponse(Response response);
    }

    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public BaseRequest getBaseRequest() { return baseRequest; }
    public void setBaseRequest(BaseRequest baseRequest) { this.baseRequest = baseRequest; }
    public Callback getCallback() { return callback; }
    public void setCallback(Callback callback) { this.callback = callback; }

    @Override
    public String toString() {
        return "Request{requestId=" + requestId + ", baseRequest=" + baseRequest + "}";
    }
}
