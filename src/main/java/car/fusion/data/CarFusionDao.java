/*
 * Reads, inserts and deletes rows of the tab_car_fusion_data table through Room and turns each row
 * into a CarFusionDataDbBean. Both reads acquire a pooled RoomSQLiteQuery, run it through
 * RoomQueryHelper.query, map columns by name, and close the cursor and release the query in a
 * finally block. Both writes run inside a database transaction. Each borrows a shared statement
 * from one of the two adapters made in the constructor, binds values by position and then hands
 * the statement back. The adapters hold the SQL text, so the column order in
 * CarFusionInsertAdapter must match what its bind method writes.
 */
package car.fusion.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import renvanix.CarFusionDataDbBean;

import androidx.room.util.CursorUtil;
import filelock.RoomQueryHelper;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CarFusionDao implements RecordDao
{
    public final RoomDatabase database;
    /**
     * The two adapters are created once per DAO with the same database and reused on every write.
     * Each call borrows their statement with acquire() and returns it with release().
     */
    public final CarFusionInsertAdapter insertAdapter;
    public final CarFusionDeleteAdapter deleteAdapter;

    public CarFusionDao(RoomDatabase variableModelDatabase)
    {
        this.database = variableModelDatabase;
        this.insertAdapter = new CarFusionInsertAdapter(variableModelDatabase);
        this.deleteAdapter = new CarFusionDeleteAdapter(variableModelDatabase);
    }

    @Override
    public final CarFusionDataDbBean getCarFusionDataById(int id)
    {
        CarFusionDataDbBean carFusionDataDbBean;
        // The second argument is the number of bind placeholders in the SQL. It must stay 1 to
        // match the single device_id bind below.
        RoomSQLiteQuery sqliteStatement = RoomSQLiteQuery.acquire("select * from tab_car_fusion_data where device_id = ?", 1);
        sqliteStatement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor query = RoomQueryHelper.query(this.database, sqliteStatement);
        try
        {
            // Columns are looked up by name rather than by position, so the mapping does not
            // depend on the column order that select * returns.
            int cursorIndexOfColumnIndex = CursorUtil.getColumnIndex(query, "device_id");
            int cursorIndexOfColumnIndex2 = CursorUtil.getColumnIndex(query, "sso_id");
            int cursorIndexOfColumnIndex3 = CursorUtil.getColumnIndex(query, "car_name");
            int cursorIndexOfColumnIndex4 = CursorUtil.getColumnIndex(query, "car_image");
            int cursorIndexOfColumnIndex5 = CursorUtil.getColumnIndex(query, "offline_abilities");
            int cursorIndexOfColumnIndex6 = CursorUtil.getColumnIndex(query, "car_connect_data");
            int cursorIndexOfColumnIndex7 = CursorUtil.getColumnIndex(query, "car_control_data");
            int cursorIndexOfColumnIndex8 = CursorUtil.getColumnIndex(query, "bluetooth_car_key_data");
            int cursorIndexOfColumnIndex9 = CursorUtil.getColumnIndex(query, "nfc_car_key_data");
            int cursorIndexOfColumnIndex10 = CursorUtil.getColumnIndex(query, "private_nfc_car_key_data");
            int cursorIndexOfColumnIndex11 = CursorUtil.getColumnIndex(query, "show_time");
            int cursorIndexOfColumnIndex12 = CursorUtil.getColumnIndex(query, "show_count");
            int cursorIndexOfColumnIndex13 = CursorUtil.getColumnIndex(query, "create_time");
            // Only the first matching row is read. When no row has this device id, moveToFirst()
            // is false and the method returns null. The id and text columns turn SQL NULL into a
            // Java null, while show_time, show_count and create_time are read directly as
            // primitives without a null check.
            carFusionDataDbBean = query.moveToFirst()
                    ? new CarFusionDataDbBean(query.isNull(cursorIndexOfColumnIndex) ? null : Integer.valueOf(query.getInt(cursorIndexOfColumnIndex)), query.isNull(cursorIndexOfColumnIndex2) ? null : query.getString(cursorIndexOfColumnIndex2), query.isNull(cursorIndexOfColumnIndex3) ? null : query.getString(cursorIndexOfColumnIndex3), query.isNull(cursorIndexOfColumnIndex4) ? null : query.getString(cursorIndexOfColumnIndex4), query.isNull(cursorIndexOfColumnIndex5) ? null : query.getString(cursorIndexOfColumnIndex5), query.isNull(cursorIndexOfColumnIndex6) ? null : query.getString(cursorIndexOfColumnIndex6), query.isNull(cursorIndexOfColumnIndex7) ? null : query.getString(cursorIndexOfColumnIndex7), query.isNull(cursorIndexOfColumnIndex8) ? null : query.getString(cursorIndexOfColumnIndex8), query.isNull(cursorIndexOfColumnIndex9) ? null : query.getString(cursorIndexOfColumnIndex9), query.isNull(cursorIndexOfColumnIndex10) ? null : query.getString(cursorIndexOfColumnIndex10), query.getLong(cursorIndexOfColumnIndex11), query.getInt(cursorIndexOfColumnIndex12), query.getLong(cursorIndexOfColumnIndex13))
                    : null;
        }
        finally
        {
            // The cursor is closed and release() is called even if reading a row throws.
            query.close();
            sqliteStatement.release();
        }
        return carFusionDataDbBean;
    }

    @Override
    public final List<CarFusionDataDbBean> getCarFusionData()
    {
        ArrayList arrayList;
        // There are zero bind arguments, since this query has no placeholders and returns every
        // row.
        RoomSQLiteQuery sqliteStatement = RoomSQLiteQuery.acquire("select * from tab_car_fusion_data", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = RoomQueryHelper.query(this.database, sqliteStatement);
        try
        {
            int cursorIndexOfColumnIndex = CursorUtil.getColumnIndex(query, "device_id");
            int cursorIndexOfColumnIndex2 = CursorUtil.getColumnIndex(query, "sso_id");
            int cursorIndexOfColumnIndex3 = CursorUtil.getColumnIndex(query, "car_name");
            int cursorIndexOfColumnIndex4 = CursorUtil.getColumnIndex(query, "car_image");
            int cursorIndexOfColumnIndex5 = CursorUtil.getColumnIndex(query, "offline_abilities");
            int cursorIndexOfColumnIndex6 = CursorUtil.getColumnIndex(query, "car_connect_data");
            int cursorIndexOfColumnIndex7 = CursorUtil.getColumnIndex(query, "car_control_data");
            int cursorIndexOfColumnIndex8 = CursorUtil.getColumnIndex(query, "bluetooth_car_key_data");
            int cursorIndexOfColumnIndex9 = CursorUtil.getColumnIndex(query, "nfc_car_key_data");
            int cursorIndexOfColumnIndex10 = CursorUtil.getColumnIndex(query, "private_nfc_car_key_data");
            int cursorIndexOfColumnIndex11 = CursorUtil.getColumnIndex(query, "show_time");
            int cursorIndexOfColumnIndex12 = CursorUtil.getColumnIndex(query, "show_count");
            int cursorIndexOfColumnIndex13 = CursorUtil.getColumnIndex(query, "create_time");
            // The list is sized from the row count, and an empty table gives an empty list rather
            // than null.
            arrayList = new ArrayList(query.getCount());
            while (query.moveToNext())
            {
                // Each row is unpacked the same way as in getCarFusionDataById: nullable columns
                // become null and the last three columns are read as primitives.
                Integer num = query.isNull(cursorIndexOfColumnIndex) ? null : Integer.valueOf(query.getInt(cursorIndexOfColumnIndex));
                String string = query.isNull(cursorIndexOfColumnIndex2) ? null : query.getString(cursorIndexOfColumnIndex2);
                String string2 = query.isNull(cursorIndexOfColumnIndex3) ? null : query.getString(cursorIndexOfColumnIndex3);
                String string3 = query.isNull(cursorIndexOfColumnIndex4) ? null : query.getString(cursorIndexOfColumnIndex4);
                String string4 = query.isNull(cursorIndexOfColumnIndex5) ? null : query.getString(cursorIndexOfColumnIndex5);
                String string5 = query.isNull(cursorIndexOfColumnIndex6) ? null : query.getString(cursorIndexOfColumnIndex6);
                String string6 = query.isNull(cursorIndexOfColumnIndex7) ? null : query.getString(cursorIndexOfColumnIndex7);
                String string7 = query.isNull(cursorIndexOfColumnIndex8) ? null : query.getString(cursorIndexOfColumnIndex8);
                String string8 = query.isNull(cursorIndexOfColumnIndex9) ? null : query.getString(cursorIndexOfColumnIndex9);
                arrayList.add(new CarFusionDataDbBean(num, string, string2, string3, string4, string5, string6, string7, string8, query.isNull(cursorIndexOfColumnIndex10) ? null : query.getString(cursorIndexOfColumnIndex10), query.getLong(cursorIndexOfColumnIndex11), query.getInt(cursorIndexOfColumnIndex12), query.getLong(cursorIndexOfColumnIndex13)));
            }
        }
        finally
        {
            query.close();
            sqliteStatement.release();
        }
        return arrayList;
    }

    // Deletes the stored row whose device id matches the given record.
    @Override
    public final void deleteCarFusionData(CarFusionDataDbBean carFusionDataDbBean)
    {
        // setTransactionSuccessful() is reached only when the delete finished without throwing, while endTransaction() in the finally
        // block runs in every case.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try
        {
            SharedSQLiteStatement sharedSqliteStatement = this.deleteAdapter;
            SupportSQLiteStatement acquire = sharedSqliteStatement.acquire();
            try
            {
                // The DAO binds the device id itself instead of calling deleteAdapter.bind, so
                // this binding must stay in step with CarFusionDeleteAdapter.createQuery. With a
                // null id, NULL is bound, and device_id = NULL is never true in SQL, so no row is
                // deleted.
                Integer num = carFusionDataDbBean.getDeviceId();
                if (num == null)
                {
                    acquire.bindNull(1);
                }
                else
                {
                    acquire.bindLong(1, num);
                }
                // The count of affected rows returned here is ignored, so deleting a record that
                // is not stored passes silently.
                acquire.executeUpdateDelete();
            }
            finally
            {
                // release() runs even if the delete throws, so each acquire() is matched by one release().
                sharedSqliteStatement.release(acquire);
            }
            this.database.setTransactionSuccessful();
        }
        finally
        {
            this.database.endTransaction();
        }
    }

    @Override
    public final long insertOrCreateCarFusionData(CarFusionDataDbBean carFusionDataDbBean)
    {
        long rowId;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try
        {
            // The adapter's bind fills all thirteen placeholders from the bean, in the order its
            // createQuery lists the columns.
            CarFusionInsertAdapter carFusionInsertAdapter = this.insertAdapter;
            SupportSQLiteStatement acquire = carFusionInsertAdapter.acquire();
            try
            {
                carFusionInsertAdapter.bind(acquire, carFusionDataDbBean);
                // Because the statement is INSERT OR REPLACE, a row that clashes with an existing
                // one on a unique constraint replaces it instead of failing. The value kept is the
                // row id that executeInsert reports.
                rowId = acquire.executeInsert();
            }
            finally
            {
                // release() runs even if binding or inserting throws.
                carFusionInsertAdapter.release(acquire);
            }
            // Skipped when the insert throws, while endTransaction() still runs.
            this.database.setTransactionSuccessful();
        }
        finally
        {
            this.database.endTransaction();
        }
        // This value is returned only after endTransaction(). If binding or inserting throws, the
        // exception reaches the caller and no row id is returned.
        return rowId;
    }
}
