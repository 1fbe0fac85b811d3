/*
 * Gives Room one compiled statement that deletes every WelvoFen row whose car_id equals the single
 * bound value.
 */
package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteByCarIdQuery extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "DELETE FROM WelvoFen WHERE car_id = ?";
    }

    public DeleteByCarIdQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
