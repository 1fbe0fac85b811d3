/*
 * Supplies Room's INSERT OR REPLACE statement for tab_car_fusion_data and fills its thirteen
 * placeholders from a CarFusionDataDbBean. createQuery fixes the column order, and bind writes
 * each bean field to the matching 1-based index, so the two must be changed together. The DAO
 * acquires the compiled statement from this adapter, calls bind and then runs the insert.
 */
package car.fusion.data;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import renvanix.CarFusionDataDbBean;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class CarFusionInsertAdapter extends EntityInsertionAdapter
{
    public CarFusionInsertAdapter(RoomDatabase database)
    {
        super(database);
    }

    @Override
    public final String createQuery()
    {
        // The column order here fixes the bind indexes in bind(): device_id is 1 and create_time is
        // 13. A new column needs both a new placeholder and a matching bind at the same position.
        return "INSERT OR REPLACE INTO `tab_car_fusion_data` (`device_id`,`sso_id`,`car_name`,`car_image`,`offline_abilities`,`car_connect_data`,`car_control_data`,`bluetooth_car_key_data`,`nfc_car_key_data`,`private_nfc_car_key_data`,`show_time`,`show_count`,`create_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * The parameter is untyped because the class extends the raw EntityInsertionAdapter. Anything
     * other than a CarFusionDataDbBean fails the cast with a ClassCastException before any value
     * is bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj)
    {
        CarFusionDataDbBean carFusionDataDbBean = (CarFusionDataDbBean) obj;
        // Each of the ten reference fields is checked for null, so a null becomes SQL NULL.
        // Without the check, a null device id would throw when unboxed for bindLong.
        Integer num = carFusionDataDbBean.getDeviceId();
        if (num == null)
        {
            supportSQLiteStatement.bindNull(1);
        }
        else
        {
            supportSQLiteStatement.bindLong(1, num);
        }
        String str = carFusionDataDbBean.getSsoId();
        if (str == null)
        {
            supportSQLiteStatement.bindNull(2);
        }
        else
        {
            supportSQLiteStatement.bindString(2, str);
        }
        String str2 = carFusionDataDbBean.getCarName();
        if (str2 == null)
        {
            supportSQLiteStatement.bindNull(3);
        }
        else
        {
            supportSQLiteStatement.bindString(3, str2);
        }
        String str3 = carFusionDataDbBean.getCarImage();
        if (str3 == null)
        {
            supportSQLiteStatement.bindNull(4);
        }
        else
        {
            supportSQLiteStatement.bindString(4, str3);
        }
        String str4 = carFusionDataDbBean.getOfflineAbilities();
        if (str4 == null)
        {
            supportSQLiteStatement.bindNull(5);
        }
        else
        {
            supportSQLiteStatement.bindString(5, str4);
        }
        String str5 = carFusionDataDbBean.getCarConnectData();
        if (str5 == null)
        {
            supportSQLiteStatement.bindNull(6);
        }
        else
        {
            supportSQLiteStatement.bindString(6, str5);
        }
        String str6 = carFusionDataDbBean.getCarControlData();
        if (str6 == null)
        {
            supportSQLiteStatement.bindNull(7);
        }
        else
        {
            supportSQLiteStatement.bindString(7, str6);
        }
        String str7 = carFusionDataDbBean.getBluetoothCarKeyData();
        if (str7 == null)
        {
            supportSQLiteStatement.bindNull(8);
        }
        else
        {
            supportSQLiteStatement.bindString(8, str7);
        }
        String str8 = carFusionDataDbBean.getNfcCarKeyData();
        if (str8 == null)
        {
            supportSQLiteStatement.bindNull(9);
        }
        else
        {
            supportSQLiteStatement.bindString(9, str8);
        }
        String str9 = carFusionDataDbBean.getPrivateNfcCarKeyData();
        if (str9 == null)
        {
            supportSQLiteStatement.bindNull(10);
        }
        else
        {
            supportSQLiteStatement.bindString(10, str9);
        }
        // The last three fields are bound as longs with no null checks. show_count is bound
        // through bindLong here, although the DAO reads it back with getInt.
        supportSQLiteStatement.bindLong(11, carFusionDataDbBean.getShowTime());
        supportSQLiteStatement.bindLong(12, carFusionDataDbBean.getShowCount());
        supportSQLiteStatement.bindLong(13, carFusionDataDbBean.getCreateTime());
    }
}
