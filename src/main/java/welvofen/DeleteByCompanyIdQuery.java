package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.f0_2;

/**
 * Matches by equality, so a NULL company id deletes no rows.
 */
public final class DeleteByCompanyIdQuery extends f0_2 {
    @Override // androidx.room.f0_2
    public String b() {
        return "DELETE FROM WelvoFen WHERE company_id = ?";
    }

    public DeleteByCompanyIdQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
