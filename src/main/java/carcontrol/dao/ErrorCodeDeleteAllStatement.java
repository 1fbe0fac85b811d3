/*
 * Holds the reusable DELETE FROM ErrorCode statement, with no WHERE clause, that ErrorCodeDaoImpl
 * acquires to empty the table.
 */
package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ErrorCodeDeleteAllStatement extends SharedSQLiteStatement {
    public ErrorCodeDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ErrorCode";
    }
}
