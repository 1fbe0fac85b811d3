package welvofen;

import androidx.room.RoomDatabase;
import androidx.room.f0_2;

/**
 * Matches by equality, so a NULL package name deletes nothing.
 */
public final class DeleteByPackageNameQuery extends f0_2 {
    @Override // androidx.room.f0_2
    public String b() {
        return "DELETE FROM WelvoFen WHERE package_name = ?";
    }

    public DeleteByPackageNameQuery(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
