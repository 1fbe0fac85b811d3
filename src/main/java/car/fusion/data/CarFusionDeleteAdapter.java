/*
 * Supplies Room's delete statement for tab_car_fusion_data, which matches rows by device_id, and
 * binds a bean's device id to its single placeholder; a null id is bound as NULL, so it matches
 * nothing.
 */
package car.fusion.data;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import renvanix.CarFusionDataDbBean;

public final class CarFusionDeleteAdapter extends EntityDeletionOrUpdateAdapter<CarFusionDataDbBean>
{
    public CarFusionDeleteAdapter(RoomDatabase database)
    {
        super(database);
    }

    @Override
    public final String createQuery()
    {
        return "DELETE FROM `tab_car_fusion_data` WHERE `device_id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, CarFusionDataDbBean entity)
    {
        if (entity.getDeviceId() == null)
        {
            statement.bindNull(1);
        }
        else
        {
            statement.bindLong(1, entity.getDeviceId());
        }
    }
}
