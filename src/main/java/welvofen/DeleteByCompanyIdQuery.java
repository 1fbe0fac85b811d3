/*
 * Gives Room one compiled statement that deletes every WelvoFen row whose company_id equals the
 * single bound value.
 */
package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByCompanyIdQuery extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "DELETE FROM WelvoFen WHERE company_id = ?";
    }

    public DeleteByCompanyIdQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
