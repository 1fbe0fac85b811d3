package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.o_2;

import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean;

import v0.g_2;

/**
 * Binds a WelvoFenDbBean into the 19 placeholders of b(), one index per column in the listed
 * order.
 */
public final class WelvoFenInsertAdapter extends o_2 {
    @Override // androidx.room.o_2
    public String b() {
        // OR REPLACE: on a primary key or unique conflict, the existing row is deleted and this
        // one inserted, so a duplicate never fails. Bind indices in d() are 1-based and must
        // follow this column order.
        return "INSERT OR REPLACE INTO `WelvoFen` (`car_id`,`address`,`uuid`,`car_name`,`package_name`,`plate_num`,`unlock_mode`,`image_url`,`car_model`,`bind_key_time`,`car_color`,`company_id`,`open_card_status`,`masking_vin`,`rssi`,`ssoid`,`add_to_wallet`,`from_car_control`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public WelvoFenInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.o_2
    public void d(g_2 supportSQLiteStatement, Object obj) {
        // A non-bean obj fails here with ClassCastException before anything is bound.
        WelvoFenDbBean welvoFenDbBean2 = (WelvoFenDbBean) obj;
        // Every nullable string column follows this pattern: F() when null, w() with the value
        // otherwise.
        if (welvoFenDbBean2.getCarId() == null) {
            supportSQLiteStatement.F(1);
        } else {
            supportSQLiteStatement.w(1, welvoFenDbBean2.getCarId());
        }
        if (welvoFenDbBean2.getAddress() == null) {
            supportSQLiteStatement.F(2);
        } else {
            supportSQLiteStatement.w(2, welvoFenDbBean2.getAddress());
        }
        if (welvoFenDbBean2.getUUID() == null) {
            supportSQLiteStatement.F(3);
        } else {
            supportSQLiteStatement.w(3, welvoFenDbBean2.getUUID());
        }
        if (welvoFenDbBean2.getCarName() == null) {
            supportSQLiteStatement.F(4);
        } else {
            supportSQLiteStatement.w(4, welvoFenDbBean2.getCarName());
        }
        if (welvoFenDbBean2.getPackageName() == null) {
            supportSQLiteStatement.F(5);
        } else {
            supportSQLiteStatement.w(5, welvoFenDbBean2.getPackageName());
        }
        if (welvoFenDbBean2.getPlateNum() == null) {
            supportSQLiteStatement.F(6);
        } else {
            supportSQLiteStatement.w(6, welvoFenDbBean2.getPlateNum());
        }
        // int columns are widened to long for binding, e.g. an unlock mode of 2 binds as 2L.
        supportSQLiteStatement.f0(7, (long) welvoFenDbBean2.getUnlockMode());
        if (welvoFenDbBean2.getImageUrl() == null) {
            supportSQLiteStatement.F(8);
        } else {
            supportSQLiteStatement.w(8, welvoFenDbBean2.getImageUrl());
        }
        if (welvoFenDbBean2.getCarModel() == null) {
            supportSQLiteStatement.F(9);
        } else {
            supportSQLiteStatement.w(9, welvoFenDbBean2.getCarModel());
        }
        supportSQLiteStatement.f0(10, welvoFenDbBean2.getBindKeyTime());
        if (welvoFenDbBean2.getCarColor() == null) {
            supportSQLiteStatement.F(11);
        } else {
            supportSQLiteStatement.w(11, welvoFenDbBean2.getCarColor());
        }
        if (welvoFenDbBean2.getCompanyId() == null) {
            supportSQLiteStatement.F(12);
        } else {
            supportSQLiteStatement.w(12, welvoFenDbBean2.getCompanyId());
        }
        supportSQLiteStatement.f0(13, (long) welvoFenDbBean2.getOpenCardStatus());
        if (welvoFenDbBean2.getMaskingVin() == null) {
            supportSQLiteStatement.F(14);
        } else {
            supportSQLiteStatement.w(14, welvoFenDbBean2.getMaskingVin());
        }
        supportSQLiteStatement.f0(15, (long) welvoFenDbBean2.getRssi());
        if (welvoFenDbBean2.getSsoid() == null) {
            supportSQLiteStatement.F(16);
        } else {
            supportSQLiteStatement.w(16, welvoFenDbBean2.getSsoid());
        }
        // Starts null so that a null from_car_control keeps column 18 NULL.
        Integer num = null;
        // A Boolean is stored as 1 or 0, so TRUE binds 1. A null Boolean leaves the column NULL
        // instead of defaulting to 0.
        Integer addToWallet = welvoFenDbBean2.getAddToWallet() == null ? null : Integer.valueOf(welvoFenDbBean2.getAddToWallet().booleanValue() ? 1 : 0);
        if (addToWallet == null) {
            supportSQLiteStatement.F(17);
        } else {
            supportSQLiteStatement.f0(17, (long) addToWallet.intValue());
        }
        // Same three-state mapping as add_to_wallet, written through num.
        if (welvoFenDbBean2.getFromCarControl() != null) {
            num = Integer.valueOf(welvoFenDbBean2.getFromCarControl().booleanValue() ? 1 : 0);
        }
        if (num == null) {
            supportSQLiteStatement.F(18);
        } else {
            supportSQLiteStatement.f0(18, (long) num.intValue());
        }
        // Always writes 1 or 0. Unlike columns 17 and 18, state is never bound as NULL.
        supportSQLiteStatement.f0(19, welvoFenDbBean2.getState() ? 1 : 0);
    }
}
