/*
 * Gives Room a shared, reusable statement that deletes every tb_skill_config row whose carId
 * equals the one bound argument.
 */
package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SkillConfigDeleteQuery extends SharedSQLiteStatement {
  public SkillConfigDeleteQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "delete from tb_skill_config where carId=?";
  }
}
