/*
 * Builds and sends system broadcasts about Bluetooth car keys, addressed to the package that
 * AppUtils.getWalletPackageName returns. A process-wide singleton keeps the Context passed to the
 * first getInstance call. createIntent sets the target package, action, flags and optional per-key
 * extras. sendUnbindBroadcast uses it to send one permission-guarded intent for a whole batch of
 * keys.
 */
package carlink;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.heytap.opluscarlink.commonlayer.utils.AppUtils;

import carkey.BluetoothKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于构造系统广播
 */
public final class CarKeyBroadcaster {
    public static final Object LOCK = new Object();
    public volatile static CarKeyBroadcaster sInstance = null;
    public Context mContext;

    public CarKeyBroadcaster() {

    }

    /**
     * Double-checked locking: the volatile sInstance lets later calls skip the lock, and only the
     * first caller's context is stored, so contexts passed afterwards are ignored.
     */
    public static CarKeyBroadcaster getInstance(@NonNull Context context) {

        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    CarKeyBroadcaster instance = new CarKeyBroadcaster();
                    instance.mContext = context;
                    // Published only after mContext is set, so other threads never see an instance
                    // without a context.
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public final Intent createIntent(String action, BluetoothKey key) {
        Intent mIntent = new Intent();
        mIntent.setPackage(AppUtils.getWalletPackageName(mContext));
        mIntent.setAction(action);
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With a null key the intent carries only package, action and flags.
        if (key != null) {
            mIntent.putExtra("companyId", key.getCompanyId());
            mIntent.putExtra("carId", key.getCarId());
            mIntent.putExtra("car_name", key.getCarName());
        }

        return mIntent;
    }

    public final void sendUnbindBroadcast(List<BluetoothKey> bluetoothKeys) {
        if (bluetoothKeys != null && bluetoothKeys.size() != 0) {
            // Passes null so no single-key extras are set; companyId comes from the first key
            // only, and every key's car id goes into carId_list, e.g. keys with car ids "A" and
            // "B" give ["A", "B"].
            Intent mIntent = createIntent("oplus.intent.action.opluscarlink.UNBIND_BT_KEY", null);
            mIntent.putExtra("companyId", bluetoothKeys.get(0).getCompanyId());
            ArrayList<String> carIdList = new ArrayList<>();
            for (int i = 0; i < bluetoothKeys.size(); i++) {
                carIdList.add(bluetoothKeys.get(i).getCarId());
            }
            mIntent.putStringArrayListExtra("carId_list", carIdList);
            // Only receivers holding this permission get the broadcast; a null or empty list sends
            // nothing.
            mContext.sendBroadcast(mIntent, "com.oppo.permission.safe.BLUETOOTH");
        }
    }
}
