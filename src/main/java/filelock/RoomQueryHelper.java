package filelock;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class RoomQueryHelper {
    /**
     * Checks the thread and transaction state, as RoomDatabase.query does, before running the query. The caller closes the returned Cursor.
     */
    public static Cursor query(RoomDatabase roomDatabase, RoomSQLiteQuery query) {
        roomDatabase.assertNotMainThread();
        roomDatabase.assertNotSuspendingTransaction();
        return roomDatabase.getOpenHelper().getWritableDatabase().query(query);
    }
}
