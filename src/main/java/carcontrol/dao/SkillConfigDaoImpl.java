/*
 * Reads, deletes and bulk-inserts tb_skill_config rows for one carId, each row being seven
 * nullable text columns mapped to a TORDERENSkillConfigBean. Reads open a pooled query and a
 * cursor and close both in a finally block. The delete borrows a shared statement and the insert
 * goes through SkillConfigInsertAdapter, each inside its own transaction that commits only when
 * the write returns normally. Both statement holders are built once in the constructor and reused
 * across calls.
 */
package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SkillConfigDaoImpl implements SkillConfigDao {
  public final RoomDatabase __db;

  /**
   * Created once and reused by every insert call; it supplies the INSERT OR REPLACE SQL and the
   * seven-position binding.
   */
  public final SkillConfigInsertAdapter __insertionAdapterOfTORDERENSkillConfigBean;

  /**
   * Shared holder for the carId delete, used only by deleteSkillConfigs.
   */
  public final SkillConfigDeleteQuery __preparedStmtOfDeleteByVin;

  public SkillConfigDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTORDERENSkillConfigBean = new SkillConfigInsertAdapter(__db);
    this.__preparedStmtOfDeleteByVin = new SkillConfigDeleteQuery(__db);
  }

  @Override
  public List<TORDERENSkillConfigBean> getSkillConfigs(final String carId) {
    // Returns every row for the carId, as an empty list when none match; a null carId binds NULL,
    // which never equals anything in SQL, so it also gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from tb_skill_config where carId=?", 1);
    int _argIndex = 1;
    if (carId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, carId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once; a missing column makes getColumnIndexOrThrow throw
      // before any row is read.
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfFunctionId = CursorUtil.getColumnIndexOrThrow(_cursor, "functionId");
      final int _cursorIndexOfFuncName = CursorUtil.getColumnIndexOrThrow(_cursor, "funcName");
      final int _cursorIndexOfRemoteControlConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteControlConfig");
      final int _cursorIndexOfBluetoothControlConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetoothControlConfig");
      final List<TORDERENSkillConfigBean> _result = new ArrayList<TORDERENSkillConfigBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TORDERENSkillConfigBean _item;
        final String _tmpCarId;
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
        // The seven values go to the constructor in the cursor's column order, so the
        // constructor's parameters must stay carId, instruction, displayName, functionId,
        // funcName, remoteControlConfig, bluetoothControlConfig; swapping two String parameters
        // would still compile but mix up the fields.
        _item = new TORDERENSkillConfigBean(_tmpCarId,_tmpInstruction,_tmpDisplayName,_tmpFunctionId,_tmpFuncName,_tmpRemoteControlConfig,_tmpBluetoothControlConfig);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteSkillConfigs(final String carId) {
    __db.assertNotSuspendingTransaction();
    // acquire lends out the shared compiled delete, or a fresh one if it is busy; the finally
    // block below gives it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVin.acquire();
    int _argIndex = 1;
    if (carId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, carId);
    }
    // setTransactionSuccessful() is reached only if the delete returned without throwing. endTransaction() and handing the shared
    // statement back to release() run on every path.
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so a call for a carId with no rows returns just like
      // one that removes rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVin.release(_stmt);
    }
  }

  @Override
  public void insert(final List<TORDERENSkillConfigBean> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through a single adapter call. setTransactionSuccessful() is reached only when every row was
      // written without throwing.
      __insertionAdapterOfTORDERENSkillConfigBean.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      // Ending without the success flag rolls back every row the adapter already wrote; a failure
      // on the third of five rows leaves the first two unwritten as well.
      __db.endTransaction();
    }
  }
}
