/*
 * Writes TORDERENSkillConfigBean objects into tb_skill_config by giving Room's
 * EntityInsertionAdapter the insert SQL and binding the bean's seven string getters in column
 * order.
 */
package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * @des 技能配置
 */
public final class SkillConfigInsertAdapter extends EntityInsertionAdapter {
  public SkillConfigInsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE makes a row that conflicts with an existing key replace the old row instead of
    // aborting the insert.
    return "INSERT OR REPLACE INTO `tb_skill_config` (`carId`,`instruction`,`displayName`,`functionId`,`funcName`,`remoteControlConfig`,`bluetoothControlConfig`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement statement, final Object o) {
    // Bind positions 1 to 7 must follow the column list in createQuery() exactly. Reordering either side
    // would shift every value into the wrong column.
    final TORDERENSkillConfigBean entity = (TORDERENSkillConfigBean) o;
    // Each getter is checked and a null is bound as SQL NULL, since bindString does not accept
    // null; any other value is stored as text.
    if (entity.getCarId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getCarId());
    }
    if (entity.getInstruction() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getInstruction());
    }
    if (entity.getDisplayName() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getDisplayName());
    }
    if (entity.getFunctionId() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getFunctionId());
    }
    if (entity.getFuncName() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getFuncName());
    }
    if (entity.getRemoteControlConfig() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getRemoteControlConfig());
    }
    if (entity.getBluetoothControlConfig() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getBluetoothControlConfig());
    }
  }
}
