package carkey;

import android.os.Bundle;

/**
 * A Bluetooth car key (WelvoFen). Every field lives in the bundle, under the same keys that
 * WelvoFenDbBean stores and that the car app sends; the getters only read it.
 */
public class BluetoothKey {
    public Bundle bundle = new Bundle();

    public String getCarId() {
        return bundle.getString("car_id");
    }

    public String getCompanyId() {
        return bundle.getString("company_id");
    }

    public String getCarName() {
        return bundle.getString("car_name");
    }

    public String getPackageName() {
        return bundle.getString("package_name");
    }

    public String getSsoid() {
        return bundle.getString("ssoid");
    }

    /**
     * 0 when the wallet card is open, 1 when closed; a key that never set it counts as closed.
     */
    public int getOpenCardStatus() {
        return bundle.getInt("open_card_status", 1);
    }

    public boolean getAddToWallet() {
        return bundle.getBoolean("add_to_wallet");
    }

    public boolean getFromCarControl() {
        return bundle.getBoolean("from_car_control");
    }
}
