/*
 * Gives Room a shared, reusable statement that deletes every RkeInstruction row whose carId equals
 * the one bound argument.
 */
package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class RkeInstructionDeleteQuery extends SharedSQLiteStatement {
  public RkeInstructionDeleteQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM RkeInstruction WHERE carId = ?";
  }
}
