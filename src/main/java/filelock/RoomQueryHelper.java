package filelock;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;

public final class RoomQueryHelper {
    /**
     * Calls f() then h() before running the query. The caller closes the returned Cursor.
     */
    public static Cursor query(RoomDatabase roomDatabase, d0 query) {
        roomDatabase.f();
        roomDatabase.h();
        return roomDatabase.d.w0().M(query);
    }
}
