package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.f0_2;

public final class SkillConfigDeleteQuery extends f0_2 {
  public SkillConfigDeleteQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String b() {
    // Removes every skill config row for one carId, which binds to the single placeholder.
    final String query = "delete from tb_skill_config where carId=?";
    return query;
  }
}
