/*
 * Converts a WelvoFenDbBean into the 19 bound parameters of an INSERT OR REPLACE on the WelvoFen
 * table, and the DAO borrows this adapter for its insert. bind() fills the indices in the column
 * order that createQuery() lists: text as a string or NULL, ints and longs as integers, Boolean
 * wrappers as 1, 0 or NULL, and the primitive state as 1 or 0.
 */
package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a WelvoFenDbBean into the 19 placeholders of createQuery(), one index per column in the listed
 * order.
 */
public final class WelvoFenInsertAdapter extends EntityInsertionAdapter {
    @Override // androidx.room.EntityInsertionAdapter
    public String createQuery() {
        // OR REPLACE: on a primary key or unique conflict, the existing row is deleted and this
        // one inserted, so a duplicate never fails. Bind indices in bind() are 1-based and must
        // follow this column order.
        return "INSERT OR REPLACE INTO `WelvoFen` (`car_id`,`address`,`uuid`,`car_name`,`package_name`,`plate_num`,`unlock_mode`,`image_url`,`car_model`,`bind_key_time`,`car_color`,`company_id`,`open_card_status`,`masking_vin`,`rssi`,`ssoid`,`add_to_wallet`,`from_car_control`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Only passes the database to the base class; the SQL comes from createQuery().
     */
    public WelvoFenInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * obj is cast without a check, so anything other than a WelvoFenDbBean throws
     * ClassCastException before any parameter is bound.
     */
    @Override // androidx.room.EntityInsertionAdapter
    public void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        WelvoFenDbBean welvoFenDbBean2 = (WelvoFenDbBean) obj;
        // Every nullable string column follows this pattern: bindNull() when null, bindString() with the value
        // otherwise.
        if (welvoFenDbBean2.getCarId() == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, welvoFenDbBean2.getCarId());
        }
        if (welvoFenDbBean2.getAddress() == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, welvoFenDbBean2.getAddress());
        }
        if (welvoFenDbBean2.getUUID() == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, welvoFenDbBean2.getUUID());
        }
        if (welvoFenDbBean2.getCarName() == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, welvoFenDbBean2.getCarName());
        }
        if (welvoFenDbBean2.getPackageName() == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, welvoFenDbBean2.getPackageName());
        }
        if (welvoFenDbBean2.getPlateNum() == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, welvoFenDbBean2.getPlateNum());
        }
        // The numeric columns at indices 7, 10, 13 and 15 have no null branch; int getters are
        // widened to long because bindLong() is the only integer binder used.
        supportSQLiteStatement.bindLong(7, (long) welvoFenDbBean2.getUnlockMode());
        if (welvoFenDbBean2.getImageUrl() == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, welvoFenDbBean2.getImageUrl());
        }
        if (welvoFenDbBean2.getCarModel() == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, welvoFenDbBean2.getCarModel());
        }
        // bind_key_time is bound as a long directly, with no conversion.
        supportSQLiteStatement.bindLong(10, welvoFenDbBean2.getBindKeyTime());
        if (welvoFenDbBean2.getCarColor() == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, welvoFenDbBean2.getCarColor());
        }
        if (welvoFenDbBean2.getCompanyId() == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, welvoFenDbBean2.getCompanyId());
        }
        supportSQLiteStatement.bindLong(13, (long) welvoFenDbBean2.getOpenCardStatus());
        if (welvoFenDbBean2.getMaskingVin() == null) {
            supportSQLiteStatement.bindNull(14);
        } else {
            supportSQLiteStatement.bindString(14, welvoFenDbBean2.getMaskingVin());
        }
        supportSQLiteStatement.bindLong(15, (long) welvoFenDbBean2.getRssi());
        if (welvoFenDbBean2.getSsoid() == null) {
            supportSQLiteStatement.bindNull(16);
        } else {
            supportSQLiteStatement.bindString(16, welvoFenDbBean2.getSsoid());
        }
        // num ends up holding from_car_control as 1 or 0, and stays null when the bean's value is
        // null, which sends index 18 to bindNull().
        Integer num = null;
        // add_to_wallet maps true to 1, false to 0 and null to SQL NULL; the DAO's reads turn 1
        // back into true and NULL back into null, so the value round-trips.
        Integer addToWallet = welvoFenDbBean2.getAddToWallet() == null ? null : Integer.valueOf(welvoFenDbBean2.getAddToWallet().booleanValue() ? 1 : 0);
        if (addToWallet == null) {
            supportSQLiteStatement.bindNull(17);
        } else {
            supportSQLiteStatement.bindLong(17, (long) addToWallet.intValue());
        }
        if (welvoFenDbBean2.getFromCarControl() != null) {
            num = Integer.valueOf(welvoFenDbBean2.getFromCarControl().booleanValue() ? 1 : 0);
        }
        if (num == null) {
            supportSQLiteStatement.bindNull(18);
        } else {
            supportSQLiteStatement.bindLong(18, (long) num.intValue());
        }
        // state is always bound as 1 or 0 and never as NULL, matching the DAO's read, where any
        // nonzero value is true.
        supportSQLiteStatement.bindLong(19, welvoFenDbBean2.getState() ? 1 : 0);
    }
}
