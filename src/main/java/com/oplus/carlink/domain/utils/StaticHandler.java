/*
 * Runs on the given looper and relays SDK messages to the processor held in targetRef, turning
 * each message code into a message for the processor's client. For each handled code it reads a
 * Bundle from msg.obj, often tags it with the processor id under package_name, wraps the data and
 * hands it to the client's messageExecutor. Codes 2 and 10 become 3, 3 becomes 4, 5 becomes 6, 8
 * becomes 11, 9 becomes 12, and 11 becomes 14.
 */
package com.oplus.carlink.domain.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import com.heytap.opluscarlink.carkey.WeakHandlerManager;
import carkey.BluetoothKey;
import app.carlink.CarKeyCallback;
import app.carlink.OplusSdkProcessor;
import app.carlink.ProcessorManager;

/**
 * Forwards SDK messages to the processor held by a weak reference.
 *
 * @param <T>
 */
public class StaticHandler<T> extends Handler {
    /**
     * Must be assigned before the first message is handled, since handleMessage dereferences it
     * directly. The weak reference lets the processor be collected, after which messages are
     * dropped.
     */
    public WeakReference<T> targetRef;

    public StaticHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        T target = targetRef.get();
        if (target == null) {
            LogUtils2.logDebugLong("StaticHandler", "mRef.get is null.");
            return;
        }
        // The target is cast to OplusSdkProcessor whatever T is, so any other referent type fails
        // here with a ClassCastException.
        OplusSdkProcessor oplusSdkProcessor = (OplusSdkProcessor) target;
        LogUtils2.logInfo("OplusSdkProcessor", "Receive Message " + msg.what);
        String processorId = oplusSdkProcessor.processorId;
        CarKeyCallback carKeyCallback = oplusSdkProcessor.registry;
        WeakHandlerManager handlerManager;
        Message message;

        switch (msg.what) {
            case 2:
            case 10:
                Bundle deviceInfo2 = (Bundle) msg.obj;
                deviceInfo2.putString("package_name", processorId);
                // The copy is made after package_name is put, so the forwarded BluetoothKey
                // carries it.
                Bundle deviceCopy = new Bundle(deviceInfo2);
                int bindArg = msg.arg1;
                BluetoothKey deviceInfo3 = new BluetoothKey();
                deviceInfo3.bundle = deviceCopy;
                // arg2 becomes 1 only when it is exactly 1; any other value, for example 2,
                // forwards 0.
                int confirmed = msg.arg2 == 1 ? 1 : 0;
                handlerManager = ((ProcessorManager) carKeyCallback).client;
                message = WeakHandlerManager.obtainMessage(deviceInfo3, 3, bindArg, confirmed);
                handlerManager.messageExecutor.execute(message);
                break;
            case 3:
                Bundle deviceInfo = (Bundle) msg.obj;
                deviceInfo.putString("package_name", processorId);
                Bundle deviceDetail = new Bundle(deviceInfo);
                BluetoothKey key = new BluetoothKey();
                key.bundle = deviceDetail;
                handlerManager = ((ProcessorManager) carKeyCallback).client;
                message = WeakHandlerManager.obtainMessage(key, 4, -1, -1);
                handlerManager.messageExecutor.execute(message);
                break;
            case 5:
                Bundle bundle = (Bundle) msg.obj;
                // A null msg.obj throws inside the try and is only logged, while missing keys read
                // as 0 or null rather than failing.
                try {
                    int stateType = bundle.getInt("state_type");
                    int stateValue = bundle.getInt("state_value");
                    String carId = bundle.getString("car_id");
                    handlerManager = ((ProcessorManager) carKeyCallback).client;
                    message = WeakHandlerManager.obtainMessage(carId, 6, stateType, stateValue);
                    handlerManager.messageExecutor.execute(message);
                } catch (Exception e) {
                    LogUtils2.logErrorWithTag("OplusSdkProcessor", "Parse error when receive state change event.");
                }
                break;
            case 8:
                Bundle det = (Bundle) msg.obj;
                // An absent result key counts as false, and a failed verification forwards
                // nothing.
                boolean res = det.getBoolean("car_verification_result_code", false);
                Bundle deviceDetail1 = new Bundle(det);
                if (res) {
                    BluetoothKey verifiedKey = new BluetoothKey();
                    verifiedKey.bundle = deviceDetail1;
                    handlerManager = ((ProcessorManager) carKeyCallback).client;
                    message = WeakHandlerManager.obtainMessage(verifiedKey, 11, -1, -1);
                    handlerManager.messageExecutor.execute(message);
                }
                break;
            case 9:
                Bundle systemDevice = (Bundle) msg.obj;
                // package_name is added only on success, and the success flag travels as arg1 of
                // the new message.
                int success = msg.arg1 == 1 ? 1 : 0;
                if (success != 0) {
                    systemDevice.putString("package_name", processorId);
                }
                handlerManager = ((ProcessorManager) carKeyCallback).client;
                message = WeakHandlerManager.obtainMessage(systemDevice, 12, success, -1);
                handlerManager.messageExecutor.execute(message);
                break;
            case 11:
                Bundle bundle2 = (Bundle) msg.obj;
                // package_name is put into the bundle, but only company_id is forwarded.
                bundle2.putString("package_name", processorId);
                String id = bundle2.getString("company_id");
                handlerManager = ((ProcessorManager) carKeyCallback).client;
                message = WeakHandlerManager.obtainMessage(id, 14, -1, -1);
                handlerManager.messageExecutor.execute(message);
                break;
        }
        // Codes not listed reach only the base Handler, which is also called after every handled
        // case.
        super.handleMessage(msg);
    }
}
