/*
 * Receives the service's reply Bundle over binder and turns it into one call on a ResultCallback.
 * A code of 0 means success: the parser builds the result from the Bundle. Any other code,
 * including a missing one, becomes onError, with the service's own message preferred over the
 * local text chosen by the switch.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;
import android.os.RemoteException;

public final class CallbackStub<T> extends IDigitalKeyCallback.Stub {
    public final ResultCallback<T> callback;

    public final ResponseParser<T> parser;

    public CallbackStub(ResultCallback<T> callback, ResponseParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        // Sets the loader that the Bundle uses to rebuild parcelable values of the DigitalKeyData
        // type when the parser reads them; without it those classes may not be found while
        // unparcelling.
        result.setClassLoader(org.solrafen.android.ccc.digitalkey.DigitalKeyData.class.getClassLoader());

        // A reply without "code" reads as -1, which takes the error path and falls to the default
        // message.
        int code = result.getInt("code", -1);
        if (code == 0) {
            try {
                callback.onResult(parser.parse(result));
            } catch (Exception e) {
                // A parser failure is reported as code -1 with empty texts, so the caller cannot
                // tell it apart from other generic failures by message.
                callback.onError(-1 , "", "");
            }
        } else {
            // Local message used when the service sends no error text
            String errorMessage ;
            // The switch only supplies fallback text; the code passed to onError is always the
            // service's own.
            switch (code){
                case 0:
                    errorMessage = "成功";
                    break;
                case 20000:
                    errorMessage = "请求参数输入有误";
                    break;
                case 20001:
                    errorMessage = "正在执行中，勿频繁调用";
                    break;
                case 20002:
                    errorMessage = "执行超时";
                    break;
                case 20011:
                    errorMessage = "系统版本过低，不支持此功能";
                    break;
                case 20010:
                    errorMessage = "设备暂不支持此功能";
                    break;
                case 20020:
                    errorMessage = "调用方未被授权";
                    break;
                case 20021:
                    errorMessage = "无此接口访问权限";
                    break;
                case 20100:
                    errorMessage = "本地无相关钥匙信息";
                    break;
                case 20101:
                    errorMessage = "钥匙不可用";
                    break;
                case 20105:
                    errorMessage = "添加失败，请返回后重新添加";
                    break;
                case 20103:
                    errorMessage = "该车型暂不支持";
                    break;
                case 20013:
                    errorMessage = "蓝牙开关未开启";
                    break;
                case 20012:
                    errorMessage = "网络不可用";
                    break;
                default:
                    errorMessage = "未知错误";

            }
            // Example: code 20002 with no "error_message" key gives onError(20002, the local text
            // for 20002, ""), while a reply that carries "error_message" uses that text instead.
            callback.onError(code,
                    result.getString("error_message", errorMessage),
                    result.getString("additionalInfo", "")
            );
        }
    }

}
