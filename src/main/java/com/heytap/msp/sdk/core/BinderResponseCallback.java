/*
 * Binder callback that turns an IpcResponse from IBizBinder.execute into a Response of
 * responseClass and delivers it through BaseSdkAgent.notifyInnerCallback under requestId. The
 * constructor keeps the original IpcRequest and binder so the callback can resend or reroute the
 * same request. Code 20003 resends it once on the same binder after a one-second sleep, and code
 * 20006 rebuilds the Request and hands it to BizAgentImpl.connectUseIntent2 instead of notifying.
 * After any non-null response, event 0 is posted to CoreRegistry.
 */
package com.heytap.msp.sdk.core;

import androidx.appcompat.widget.z0_2;
import androidx.room.y_2;

import com.heytap.msp.IBizBinder;
import com.heytap.msp.IBizBinderCallback;
import com.heytap.msp.IpcRequest;
import com.heytap.msp.IpcResponse;
import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;

public final class BinderResponseCallback extends IBizBinderCallback.Stub {
        public static final int DEFAULT_CODE = 0;
        private static final String TAG = "BizAgentImpl";

        public final String requestId;
        public final Class responseClass;
        public final IpcRequest ipcData;
        public final BizAgentImpl bizAgent;
        public final IBizBinder binder;

        public BinderResponseCallback(BizAgentImpl baseSdkAgent, String requestId, Class tClass, IpcRequest ipcData, IBizBinder binder) {
            this.bizAgent = baseSdkAgent;
            this.requestId = requestId;
            this.responseClass = tClass;
            this.ipcData = ipcData;
            this.binder = binder;
        }

        @Override
        public void call(IpcResponse ipcData) {
            MspLog.d(TAG, new j0.b_2(1, ipcData));
            // A null response is reported as a null result and returns before the event at the end
            // is posted.
            if (ipcData == null) {
                BaseSdkAgent.getInstance().notifyInnerCallback(this.requestId, null);
                return;
            } else if (ipcData.getCode() == 0) {
                MspLog.d(TAG, "fetch remote result success");
                // Code 0 is success; the payload JSON is mapped onto responseClass, which must be
                // a Response subtype or the cast throws.
                Response response = (Response)JsonUtil.jsonToBean(ipcData.getData(), this.responseClass);
                BaseSdkAgent.getInstance().notifyInnerCallback(this.requestId, response);
            } else {
                // 20006: the app asks to fall back to the intent-based connection
                if (20006 == ipcData.getCode()) {
                    // This parsed response is only logged; on this path the caller is not notified
                    // here, the intent connection takes over the request.
                    Response finalResponse = (Response)JsonUtil.jsonToBean(ipcData.getData(), this.responseClass);
                    MspLog.d(TAG, new com.garberex.appcompat.toolbar.a_2(1, finalResponse));

                    try {
                        // The original request class is loaded by the name stored in the
                        // IpcRequest so its JSON becomes the same Request subtype again; if that
                        // class cannot be loaded the request is dropped with only a log line.
                        Request tRequest = (Request)JsonUtil.jsonToBean(this.ipcData.getData(), Class.forName(this.ipcData.getClassName()));
                        MspLog.d(TAG, "IpcResponse code = 2006 connectAppUseIntent");
                        this.bizAgent.connectUseIntent2(tRequest, this.responseClass);
                    } catch (ClassNotFoundException e) {
                        MspLog.e(TAG, "ClassNotFoundException ClassName:" + this.ipcData.getClassName());
                    }
                } else {
                    MspLog.d(TAG, new z0_2(1));
                    MspLog.d(TAG, new CarControlTask2(0, ipcData, this.responseClass));
                    int code = ipcData.getCode();
                    // 20003: retry the same request once after a short delay
                    if (code == 20003) {
                        try {
                            // The sleep blocks the thread delivering this callback for one second;
                            // the resend uses a fresh callback, so a second 20003 is delivered as
                            // an ordinary result instead of being retried again.
                            Thread.sleep(1000L);
                            this.binder.execute(this.ipcData, new IBizBinderCallback.Stub() {
                                public static final int DEFAULT_CODE = 0;

                                @Override
                                public void call(IpcResponse result) {
                                    if (result == null) {
                                        BaseSdkAgent.getInstance().notifyInnerCallback(BinderResponseCallback.this.requestId, null);
                                        return;
                                    }
                                    Response finalResponse = (Response)JsonUtil.jsonToBean(result.getData(), BinderResponseCallback.this.responseClass);
                                    MspLog.d(TAG, new y_2(1, finalResponse));
                                    BaseSdkAgent.getInstance().notifyInnerCallback(BinderResponseCallback.this.requestId, finalResponse);
                                }
                            });
                        } catch (InterruptedException e) {
                            MspLog.e(TAG, "exeBinder: Interrupted! " + e.getMessage());
                            // Restores the interrupt status that sleep cleared so code higher up
                            // the stack can still see it.
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            MspLog.e(TAG, "exeBinder: " + e.getMessage());
                        }
                    } else {
                        // Any other failure code still yields a Response parsed from the payload,
                        // so the caller gets the error details rather than null.
                        Response finalResponse = (Response)JsonUtil.jsonToBean(ipcData.getData(), this.responseClass);
                        MspLog.d(TAG, new IpcServiceForegroundTask(0, finalResponse));
                        BaseSdkAgent.getInstance().notifyInnerCallback(this.requestId, finalResponse);
                    }
                }
            }

            CoreRegistry.Holder.INSTANCE.postEvent(0, 0);
        }
    }
