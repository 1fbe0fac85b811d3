package callback;

import android.os.Bundle;

import com.oplus.carlink.ICallback;
import com.oplus.carlink.controlsdk.CarControlCallback;

/**
 * The ICallback a control-SDK request carries: a reply with code 0 hands the parsed "data" to
 * onResult, any other code goes to onError with its "error_message".
 */
public class CarControlCallbackAdapter<T> extends ICallback.Stub {
    private final CarControlCallback<T> callback;
    private final ResultParser<T> parser;

    public CarControlCallbackAdapter(CarControlCallback<T> callback, ResultParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onResult(Bundle bundle) {
        int code = bundle == null ? -1 : bundle.getInt("code", -1);
        if (code == 0) {
            String data = bundle.getString("data");
            callback.onResult(parser == null || data == null ? null : parser.parse(data));
        } else {
            String message = bundle == null ? null : bundle.getString("error_message");
            callback.onError(code, message == null ? "" : message, "");
        }
    }
}
