package car.fusion.data;

import androidx.room.RoomDatabase;
import androidx.room.n_2;

import renvanix.CarFusionDataDbBean;

/**
 * Deletes by device_id alone; the bean's other fields play no part in the statement.
 */
public final class CarFusionDeleteAdapter extends n_2<CarFusionDataDbBean>
{
    public CarFusionDeleteAdapter(RoomDatabase database)
    {
        super(database);
    }

    @Override
    public final String b()
    {
        return "DELETE FROM `tab_car_fusion_data` WHERE `device_id` = ?";
    }
}
