/*
 * Holds the reusable DELETE FROM CompanyInfo statement, with no WHERE clause, that
 * CompanyInfoDaoImpl acquires to empty the table.
 */
package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CompanyInfoDeleteAllStatement extends SharedSQLiteStatement {
    public CompanyInfoDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM CompanyInfo";
    }
}
