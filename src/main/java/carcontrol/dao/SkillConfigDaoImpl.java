package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;

import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean;

import java.util.ArrayList;
import java.util.List;

import v0.g_2;

/**
 * Room DAO for tb_skill_config, whose rows are keyed by carId. The insert adapter and the delete
 * statement are built once in the constructor and shared by every call.
 */
public final class SkillConfigDaoImpl implements SkillConfigDao {
  public final RoomDatabase __db;

  public final SkillConfigInsertAdapter __insertionAdapterOfTORDERENSkillConfigBean;

  public final SkillConfigDeleteQuery __preparedStmtOfDeleteByVin;

  public SkillConfigDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTORDERENSkillConfigBean = new SkillConfigInsertAdapter(__db);
    this.__preparedStmtOfDeleteByVin = new SkillConfigDeleteQuery(__db);
  }

  @Override
  public List<TORDERENSkillConfigBean> queryByVin(final String carId) {
    final d0 _statement = d0.i(1, "select * from tb_skill_config where carId=?");
    int _argIndex = 1;
    // carId binds to position 1, the query's only placeholder; SQLite numbers its placeholders
    // from 1.
    if (carId == null) {
      _statement.F(_argIndex);
    } else {
      _statement.w(_argIndex, carId);
    }
    __db.h();
    final Cursor _cursor = u0.c_2.a(__db, _statement);
    try {
      // Columns are looked up by name rather than position, so this mapping does not depend on the
      // column order that select * returns.
      final int _cursorIndexOfCarId = u0.b_2.a(_cursor, "carId");
      final int _cursorIndexOfInstruction = u0.b_2.a(_cursor, "instruction");
      final int _cursorIndexOfDisplayName = u0.b_2.a(_cursor, "displayName");
      final int _cursorIndexOfFunctionId = u0.b_2.a(_cursor, "functionId");
      final int _cursorIndexOfFuncName = u0.b_2.a(_cursor, "funcName");
      final int _cursorIndexOfRemoteControlConfig = u0.b_2.a(_cursor, "remoteControlConfig");
      final int _cursorIndexOfBluetoothControlConfig = u0.b_2.a(_cursor, "bluetoothControlConfig");
      // The list is sized from the row count. A carId with no rows gives an empty list, never
      // null.
      final List<TORDERENSkillConfigBean> _result = new ArrayList<TORDERENSkillConfigBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TORDERENSkillConfigBean _item;
        final String _tmpCarId;
        // Each text column turns SQL NULL into a Java null instead of converting it to a string.
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _tmpCarId = null;
        } else {
          _tmpCarId = _cursor.getString(_cursorIndexOfCarId);
        }
        final String _tmpInstruction;
        if (_cursor.isNull(_cursorIndexOfInstruction)) {
          _tmpInstruction = null;
        } else {
          _tmpInstruction = _cursor.getString(_cursorIndexOfInstruction);
        }
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        final String _tmpFunctionId;
        if (_cursor.isNull(_cursorIndexOfFunctionId)) {
          _tmpFunctionId = null;
        } else {
          _tmpFunctionId = _cursor.getString(_cursorIndexOfFunctionId);
        }
        final String _tmpFuncName;
        if (_cursor.isNull(_cursorIndexOfFuncName)) {
          _tmpFuncName = null;
        } else {
          _tmpFuncName = _cursor.getString(_cursorIndexOfFuncName);
        }
        final String _tmpRemoteControlConfig;
        if (_cursor.isNull(_cursorIndexOfRemoteControlConfig)) {
          _tmpRemoteControlConfig = null;
        } else {
          _tmpRemoteControlConfig = _cursor.getString(_cursorIndexOfRemoteControlConfig);
        }
        final String _tmpBluetoothControlConfig;
        if (_cursor.isNull(_cursorIndexOfBluetoothControlConfig)) {
          _tmpBluetoothControlConfig = null;
        } else {
          _tmpBluetoothControlConfig = _cursor.getString(_cursorIndexOfBluetoothControlConfig);
        }
        // The arguments follow the bean constructor's order: carId, instruction, displayName,
        // functionId, funcName, remoteControlConfig, bluetoothControlConfig.
        _item = new TORDERENSkillConfigBean(_tmpCarId,_tmpInstruction,_tmpDisplayName,_tmpFunctionId,_tmpFuncName,_tmpRemoteControlConfig,_tmpBluetoothControlConfig);
        _result.add(_item);
      }
      return _result;
    } finally {
      // This runs whether the mapping finished or threw, so the cursor never outlives the call.
      _cursor.close();
      _statement.n();
    }
  }

  @Override
  public void deleteByVin(final String carId) {
    __db.h();
    final g_2 _stmt = __preparedStmtOfDeleteByVin.a();
    int _argIndex = 1;
    if (carId == null) {
      _stmt.F(_argIndex);
    } else {
      _stmt.w(_argIndex, carId);
    }
    // s() is reached only if the delete returned without throwing. r() and handing the shared
    // statement back to c() run on every path.
    __db.m();
    try {
      _stmt.A();
      __db.s();
    } finally {
      __db.r();
      __preparedStmtOfDeleteByVin.c(_stmt);
    }
  }

  @Override
  public void insertAll(final List<TORDERENSkillConfigBean> data) {
    __db.h();
    __db.m();
    try {
      // The whole list goes through a single adapter call. s() is reached only when every row was
      // written without throwing.
      __insertionAdapterOfTORDERENSkillConfigBean.e(data);
      __db.s();
    } finally {
      __db.r();
    }
  }
}
