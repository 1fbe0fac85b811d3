/*
 * Gives Room one compiled statement that deletes every WelvoFen row whose package_name equals the
 * single bound value.
 */
package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByPackageNameQuery extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "DELETE FROM WelvoFen WHERE package_name = ?";
    }

    public DeleteByPackageNameQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
