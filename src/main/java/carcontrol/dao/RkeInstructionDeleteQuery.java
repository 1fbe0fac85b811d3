package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.f0_2;

public final class RkeInstructionDeleteQuery extends f0_2 {
  public RkeInstructionDeleteQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String b() {
    // Deletes every instruction for one carId; countByVin in RkeInstructionDaoImpl executes this
    // statement.
    final String query = "DELETE FROM RkeInstruction WHERE carId = ?";
    return query;
  }
}
