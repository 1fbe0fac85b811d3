package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.f0_2;

/**
 * Matches by equality, so a NULL car id deletes no rows.
 */
public final class DeleteByCarIdQuery extends f0_2 {
    @Override // androidx.room.f0_2
    public String b() {
        return "DELETE FROM WelvoFen WHERE car_id = ?";
    }

    public DeleteByCarIdQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
