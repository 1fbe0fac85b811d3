package carcontrol.dao;

import androidx.room.RoomDatabase;
import androidx.room.o_2;

import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean;

import v0.g_2;

/**
 * @des 技能配置
 */
public final class SkillConfigInsertAdapter extends o_2 {
  public SkillConfigInsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public String b() {
    // OR REPLACE means a row that collides on an existing key replaces the stored row instead of
    // failing the insert.
    return "INSERT OR REPLACE INTO `tb_skill_config` (`carId`,`instruction`,`displayName`,`functionId`,`funcName`,`remoteControlConfig`,`bluetoothControlConfig`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public void d(final g_2 statement, final Object o) {
    // Bind positions 1 to 7 must follow the column list in b() exactly. Reordering either side
    // would shift every value into the wrong column.
    final TORDERENSkillConfigBean entity = (TORDERENSkillConfigBean) o;
    if (entity.getCarId() == null) {
      statement.F(1);
    } else {
      statement.w(1, entity.getCarId());
    }
    if (entity.getInstruction() == null) {
      statement.F(2);
    } else {
      statement.w(2, entity.getInstruction());
    }
    if (entity.getDisplayName() == null) {
      statement.F(3);
    } else {
      statement.w(3, entity.getDisplayName());
    }
    if (entity.getFunctionId() == null) {
      statement.F(4);
    } else {
      statement.w(4, entity.getFunctionId());
    }
    if (entity.getFuncName() == null) {
      statement.F(5);
    } else {
      statement.w(5, entity.getFuncName());
    }
    if (entity.getRemoteControlConfig() == null) {
      statement.F(6);
    } else {
      statement.w(6, entity.getRemoteControlConfig());
    }
    if (entity.getBluetoothControlConfig() == null) {
      statement.F(7);
    } else {
      statement.w(7, entity.getBluetoothControlConfig());
    }
  }
}
