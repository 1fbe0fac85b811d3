/*
 * Reads and writes RkeInstruction rows on a Room database, mapping each row to an
 * RkeInstructionDbBean and back. Writes go through one insertion adapter that binds nine columns
 * and turns the action, result and range configuration into JSON text. Every read maps the same
 * nine columns by name and hands those three text columns to the converter parse methods. Both
 * insert methods and the delete each run inside their own database transaction, and the delete
 * reuses one shared statement. Each read acquires a pooled query, walks a cursor, and releases
 * both in a finally block.
 */
package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;

import app.cache.JsonCacheManager;

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean;
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean.ActionConf;
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean.RangeConf;
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean.ResultConf;
import com.heytap.opluscarlink.commonlayer.database.converter.ActionConfConverter;
import com.heytap.opluscarlink.commonlayer.database.converter.RangeConfConverter;
import com.heytap.opluscarlink.commonlayer.database.converter.ResultConfConverter;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class RkeInstructionDaoImpl implements RkeInstructionDao {
  /**
   * The database every query and transaction here runs against; the insertion adapter and the
   * delete statement are created on this same instance in the constructor.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and shared by insertInstructionList and insertInstruction, so
   * both write with the same SQL and the same nine-position binding.
   */
  public final EntityInsertionAdapter __insertionAdapterOfRkeInstructionDbBean;

  /**
   * Holds the carId DELETE used only by deleteRkeInstruction; keeping one instance lets its
   * compiled statement be reused across calls through acquire and release.
   */
  public final RkeInstructionDeleteQuery __preparedStmtOfCountByVin;

  public final ActionConfConverter actionConfConverter = ActionConfConverter.INSTANCE;

  public final ResultConfConverter resultConfConverter = ResultConfConverter.INSTANCE;

  public final RangeConfConverter rangeConfConverter = RangeConfConverter.INSTANCE;

  /**
   * Only the statement holders are created here; no SQL is compiled or run until a DAO method is
   * called.
   */
  public RkeInstructionDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRkeInstructionDbBean = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides with an existing row on a primary-key or unique
        // constraint replaces it instead of failing the insert. The column order here fixes the
        // bind positions used in bind().
        return "INSERT OR REPLACE INTO `RkeInstruction` (`carId`,`functionId`,`instruction`,`type`,`protocol`,`skillConfStyle`,`actionConf`,`resultConf`,`rangeConf`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object o) {
        // Room passes each entity as Object, and the cast expects only RkeInstructionDbBean
        // instances here. Positions 1 to 9 follow the column list in createQuery(), so
        // carControlSkillConfInstruction lands in the instruction column.
        final RkeInstructionDbBean entity = (RkeInstructionDbBean) o;
        // Each nullable String field is bound as SQL NULL when null, because bindString does not
        // accept null.
        if (entity.carId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.carId);
        }
        if (entity.functionId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.functionId);
        }
        if (entity.carControlSkillConfInstruction == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.carControlSkillConfInstruction);
        }
        // type comes from getType() as a primitive int, so it has no null branch and is stored as
        // an integer through bindLong.
        statement.bindLong(4, entity.getType());
        if (entity.protocol == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.protocol);
        }
        if (entity.skillConfStyle == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.skillConfStyle);
        }
        // The three configuration values are serialized to JSON text with JsonCacheManager.toJson
        // and bound as strings. Reads turn that text back with the converter parse methods, so a
        // row only reads back as written if those parsers accept what toJson emits.
        final List<ActionConf> _tmp_1 = entity.getActionConf();
        statement.bindString(7, JsonCacheManager.toJson(_tmp_1));
        final List<ResultConf> _tmp_3 = entity.getResultConf();
        statement.bindString(8, JsonCacheManager.toJson(_tmp_3));
        final RangeConf _tmp_5 = entity.getRangeConf();
        statement.bindString(9, JsonCacheManager.toJson(_tmp_5));
      }
    };
    this.__preparedStmtOfCountByVin = new RkeInstructionDeleteQuery(__db);
  }

  @Override
  public List<RkeInstructionDbBean> getInstructionList(final String vin) {
    // Selects every row for one carId. The result is empty, not null, when nothing matches; three
    // stored rows for a carId give a list of three beans.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RkeInstruction WHERE carId = ?", 1);
    int _argIndex = 1;
    // A null vin is bound as SQL NULL, and carId = NULL is never true in SQL, so a null argument
    // returns an empty list rather than rows whose carId is null.
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    // Room's guard against running this blocking query inside a suspending transaction; it runs
    // before the cursor is opened.
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory and null passes no cancellation
    // signal, so rows are read from the live cursor inside the try.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; if the result lacks any of
      // the nine names, getColumnIndexOrThrow throws and no row is read.
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfFunctionId = CursorUtil.getColumnIndexOrThrow(_cursor, "functionId");
      // The instruction column feeds the carControlSkillConfInstruction field, mirroring bind
      // position 3 in the insert adapter.
      final int _cursorIndexOfCarControlSkillConfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = CursorUtil.getColumnIndexOrThrow(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = CursorUtil.getColumnIndexOrThrow(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeConf");
      // Sized from the cursor's row count so adding the items needs no regrowth.
      final List<RkeInstructionDbBean> _result = new ArrayList<RkeInstructionDbBean>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances and ends the loop
      // after the last row; zero rows skip the loop entirely.
      while (_cursor.moveToNext()) {
        final RkeInstructionDbBean _item;
        // Each row gets a fresh bean: five String fields are assigned directly, while type and the
        // three configurations go through setters.
        _item = new RkeInstructionDbBean();
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getString(_cursorIndexOfCarId);
        }
        if (_cursor.isNull(_cursorIndexOfFunctionId)) {
          _item.functionId = null;
        } else {
          _item.functionId = _cursor.getString(_cursorIndexOfFunctionId);
        }
        if (_cursor.isNull(_cursorIndexOfCarControlSkillConfInstruction)) {
          _item.carControlSkillConfInstruction = null;
        } else {
          _item.carControlSkillConfInstruction = _cursor.getString(_cursorIndexOfCarControlSkillConfInstruction);
        }
        final int _tmpType;
        // getInt reads the type column with no isNull check, because the target field is a
        // primitive int.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _item.protocol = null;
        } else {
          _item.protocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        if (_cursor.isNull(_cursorIndexOfSkillConfStyle)) {
          _item.skillConfStyle = null;
        } else {
          _item.skillConfStyle = _cursor.getString(_cursorIndexOfSkillConfStyle);
        }
        final String _tmpActionConf;
        if (_cursor.isNull(_cursorIndexOfActionConf)) {
          _tmpActionConf = null;
        } else {
          _tmpActionConf = _cursor.getString(_cursorIndexOfActionConf);
        }
        final List<ActionConf> _tmpActionConf_1;
        // The raw JSON text, or null when the column is NULL, goes to the converter and its result
        // is stored as is; how null or unexpected text is handled is up to parseActionConfList.
        _tmpActionConf_1 = ActionConfConverter.parseActionConfList(_tmpActionConf);
        _item.setActionConf(_tmpActionConf_1);
        final String _tmpResultConf;
        if (_cursor.isNull(_cursorIndexOfResultConf)) {
          _tmpResultConf = null;
        } else {
          _tmpResultConf = _cursor.getString(_cursorIndexOfResultConf);
        }
        final List<ResultConf> _tmpResultConf_1;
        // resultConf is parsed back into a list and rangeConf below into a single RangeConf,
        // matching the list-versus-object shapes that bind() serializes.
        _tmpResultConf_1 = ResultConfConverter.parseResultConfList(_tmpResultConf);
        _item.setResultConf(_tmpResultConf_1);
        final String _tmpRangeConf;
        if (_cursor.isNull(_cursorIndexOfRangeConf)) {
          _tmpRangeConf = null;
        } else {
          _tmpRangeConf = _cursor.getString(_cursorIndexOfRangeConf);
        }
        final RangeConf _tmpRangeConf_1;
        _tmpRangeConf_1 = RangeConfConverter.parseRangeConf(_tmpRangeConf);
        _item.setRangeConf(_tmpRangeConf_1);
        // A bean is added only after all nine fields are set; if a converter throws, the method
        // leaves by that exception and the partial list is not returned.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertInstructionList(final List<RkeInstructionDbBean> instructions) {
    // Checked before the transaction opens, so misuse fails without a transaction being begun.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is bound and written through the shared adapter. setTransactionSuccessful() is reached only if no
      // row threw.
      __insertionAdapterOfRkeInstructionDbBean.insert(instructions);
      __db.setTransactionSuccessful();
    } finally {
      // Ending without the success flag rolls back, so if row five of ten throws, the four earlier
      // rows are discarded too and the table is left as it was before the call.
      __db.endTransaction();
    }
  }

  @Override
  public RkeInstructionDbBean getInstruction(final String instructionCode) {
    // Looks up by the instruction column, which holds carControlSkillConfInstruction, and returns
    // at most one bean.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RkeInstruction WHERE instruction = ?", 1);
    int _argIndex = 1;
    // As in getInstructionList, a null code binds NULL, matches no row and so yields null.
    if (instructionCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instructionCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfFunctionId = CursorUtil.getColumnIndexOrThrow(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = CursorUtil.getColumnIndexOrThrow(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = CursorUtil.getColumnIndexOrThrow(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeConf");
      final RkeInstructionDbBean _result;
      // Only the first row is mapped. If several rows share the instruction value, the rest are
      // ignored, and with no ORDER BY the row that comes first is up to SQLite.
      if (_cursor.moveToFirst()) {
        _result = new RkeInstructionDbBean();
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _result.carId = null;
        } else {
          _result.carId = _cursor.getString(_cursorIndexOfCarId);
        }
        if (_cursor.isNull(_cursorIndexOfFunctionId)) {
          _result.functionId = null;
        } else {
          _result.functionId = _cursor.getString(_cursorIndexOfFunctionId);
        }
        if (_cursor.isNull(_cursorIndexOfCarControlSkillConfInstruction)) {
          _result.carControlSkillConfInstruction = null;
        } else {
          _result.carControlSkillConfInstruction = _cursor.getString(_cursorIndexOfCarControlSkillConfInstruction);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _result.protocol = null;
        } else {
          _result.protocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        if (_cursor.isNull(_cursorIndexOfSkillConfStyle)) {
          _result.skillConfStyle = null;
        } else {
          _result.skillConfStyle = _cursor.getString(_cursorIndexOfSkillConfStyle);
        }
        final String _tmpActionConf;
        if (_cursor.isNull(_cursorIndexOfActionConf)) {
          _tmpActionConf = null;
        } else {
          _tmpActionConf = _cursor.getString(_cursorIndexOfActionConf);
        }
        final List<ActionConf> _tmpActionConf_1;
        _tmpActionConf_1 = ActionConfConverter.parseActionConfList(_tmpActionConf);
        _result.setActionConf(_tmpActionConf_1);
        final String _tmpResultConf;
        if (_cursor.isNull(_cursorIndexOfResultConf)) {
          _tmpResultConf = null;
        } else {
          _tmpResultConf = _cursor.getString(_cursorIndexOfResultConf);
        }
        final List<ResultConf> _tmpResultConf_1;
        _tmpResultConf_1 = ResultConfConverter.parseResultConfList(_tmpResultConf);
        _result.setResultConf(_tmpResultConf_1);
        final String _tmpRangeConf;
        if (_cursor.isNull(_cursorIndexOfRangeConf)) {
          _tmpRangeConf = null;
        } else {
          _tmpRangeConf = _cursor.getString(_cursorIndexOfRangeConf);
        }
        final RangeConf _tmpRangeConf_1;
        _tmpRangeConf_1 = RangeConfConverter.parseRangeConf(_tmpRangeConf);
        _result.setRangeConf(_tmpRangeConf_1);
      } else {
        // No matching row gives null rather than an empty bean, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RkeInstructionDbBean getInstructionByFunctionId(final String instructionId) {
    // Compares the argument with the functionId column and, like getInstruction, maps only the
    // first matching row or returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RkeInstruction WHERE functionId = ?", 1);
    int _argIndex = 1;
    if (instructionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instructionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfFunctionId = CursorUtil.getColumnIndexOrThrow(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = CursorUtil.getColumnIndexOrThrow(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = CursorUtil.getColumnIndexOrThrow(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeConf");
      final RkeInstructionDbBean _result;
      if (_cursor.moveToFirst()) {
        _result = new RkeInstructionDbBean();
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _result.carId = null;
        } else {
          _result.carId = _cursor.getString(_cursorIndexOfCarId);
        }
        if (_cursor.isNull(_cursorIndexOfFunctionId)) {
          _result.functionId = null;
        } else {
          _result.functionId = _cursor.getString(_cursorIndexOfFunctionId);
        }
        if (_cursor.isNull(_cursorIndexOfCarControlSkillConfInstruction)) {
          _result.carControlSkillConfInstruction = null;
        } else {
          _result.carControlSkillConfInstruction = _cursor.getString(_cursorIndexOfCarControlSkillConfInstruction);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _result.protocol = null;
        } else {
          _result.protocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        if (_cursor.isNull(_cursorIndexOfSkillConfStyle)) {
          _result.skillConfStyle = null;
        } else {
          _result.skillConfStyle = _cursor.getString(_cursorIndexOfSkillConfStyle);
        }
        final String _tmpActionConf;
        if (_cursor.isNull(_cursorIndexOfActionConf)) {
          _tmpActionConf = null;
        } else {
          _tmpActionConf = _cursor.getString(_cursorIndexOfActionConf);
        }
        final List<ActionConf> _tmpActionConf_1;
        _tmpActionConf_1 = ActionConfConverter.parseActionConfList(_tmpActionConf);
        _result.setActionConf(_tmpActionConf_1);
        final String _tmpResultConf;
        if (_cursor.isNull(_cursorIndexOfResultConf)) {
          _tmpResultConf = null;
        } else {
          _tmpResultConf = _cursor.getString(_cursorIndexOfResultConf);
        }
        final List<ResultConf> _tmpResultConf_1;
        _tmpResultConf_1 = ResultConfConverter.parseResultConfList(_tmpResultConf);
        _result.setResultConf(_tmpResultConf_1);
        final String _tmpRangeConf;
        if (_cursor.isNull(_cursorIndexOfRangeConf)) {
          _tmpRangeConf = null;
        } else {
          _tmpRangeConf = _cursor.getString(_cursorIndexOfRangeConf);
        }
        final RangeConf _tmpRangeConf_1;
        _tmpRangeConf_1 = RangeConfConverter.parseRangeConf(_tmpRangeConf);
        _result.setRangeConf(_tmpRangeConf_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RkeInstructionDbBean> getInstructionByCarId(final String vin) {
    // Runs the same SELECT and the same mapping as getInstructionList, so both return equal lists
    // for the same vin only as long as the two copies are edited together.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RkeInstruction WHERE carId = ?", 1);
    int _argIndex = 1;
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfFunctionId = CursorUtil.getColumnIndexOrThrow(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "instruction");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = CursorUtil.getColumnIndexOrThrow(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = CursorUtil.getColumnIndexOrThrow(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeConf");
      // Empty, not null, when no row matches; a null vin always ends here with an empty list,
      // because carId = NULL matches nothing.
      final List<RkeInstructionDbBean> _result = new ArrayList<RkeInstructionDbBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RkeInstructionDbBean _item;
        _item = new RkeInstructionDbBean();
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getString(_cursorIndexOfCarId);
        }
        if (_cursor.isNull(_cursorIndexOfFunctionId)) {
          _item.functionId = null;
        } else {
          _item.functionId = _cursor.getString(_cursorIndexOfFunctionId);
        }
        if (_cursor.isNull(_cursorIndexOfCarControlSkillConfInstruction)) {
          _item.carControlSkillConfInstruction = null;
        } else {
          _item.carControlSkillConfInstruction = _cursor.getString(_cursorIndexOfCarControlSkillConfInstruction);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        if (_cursor.isNull(_cursorIndexOfProtocol)) {
          _item.protocol = null;
        } else {
          _item.protocol = _cursor.getString(_cursorIndexOfProtocol);
        }
        if (_cursor.isNull(_cursorIndexOfSkillConfStyle)) {
          _item.skillConfStyle = null;
        } else {
          _item.skillConfStyle = _cursor.getString(_cursorIndexOfSkillConfStyle);
        }
        final String _tmpActionConf;
        if (_cursor.isNull(_cursorIndexOfActionConf)) {
          _tmpActionConf = null;
        } else {
          _tmpActionConf = _cursor.getString(_cursorIndexOfActionConf);
        }
        final List<ActionConf> _tmpActionConf_1;
        _tmpActionConf_1 = ActionConfConverter.parseActionConfList(_tmpActionConf);
        _item.setActionConf(_tmpActionConf_1);
        final String _tmpResultConf;
        if (_cursor.isNull(_cursorIndexOfResultConf)) {
          _tmpResultConf = null;
        } else {
          _tmpResultConf = _cursor.getString(_cursorIndexOfResultConf);
        }
        final List<ResultConf> _tmpResultConf_1;
        _tmpResultConf_1 = ResultConfConverter.parseResultConfList(_tmpResultConf);
        _item.setResultConf(_tmpResultConf_1);
        final String _tmpRangeConf;
        if (_cursor.isNull(_cursorIndexOfRangeConf)) {
          _tmpRangeConf = null;
        } else {
          _tmpRangeConf = _cursor.getString(_cursorIndexOfRangeConf);
        }
        final RangeConf _tmpRangeConf_1;
        _tmpRangeConf_1 = RangeConfConverter.parseRangeConf(_tmpRangeConf);
        _item.setRangeConf(_tmpRangeConf_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This executes the carId DELETE held by RkeInstructionDeleteQuery, not a SELECT. The int
   * returned is executeUpdateDelete()'s result for that statement.
   */
  @Override
  public int deleteRkeInstruction(final String vin) {
    __db.assertNotSuspendingTransaction();
    // acquire lends out the shared compiled statement, or a new one if it is already in use; it
    // has to be given back through release, which the finally block does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCountByVin.acquire();
    int _argIndex = 1;
    // A null vin binds NULL, which matches no row, so the call deletes nothing and returns 0; with
    // two rows stored for a vin it returns 2.
    if (vin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vin);
    }
    // Binding is done before beginTransaction; only the execution itself sits inside the try.
    __db.beginTransaction();
    try {
      // setTransactionSuccessful() is reached only when executeUpdateDelete() returned. endTransaction() and handing the statement back to release() run on
      // every path.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCountByVin.release(_stmt);
    }
  }

  /**
   * Single-row counterpart of insertAll: it drives the adapter's statement directly instead of
   * going through insertAll's list form.
   */
  @Override
  public void insertInstruction(final RkeInstructionDbBean instruction) {
    // Same guard and transaction shape as insertInstructionList, applied to a single bean.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds all nine positions and runs the insert; its statement goes back to it
      // even if binding or the insert throws.
      __insertionAdapterOfRkeInstructionDbBean.insert(instruction);
      __db.setTransactionSuccessful();
    } finally {
      // If the insert threw, ending without the success flag rolls it back, so any existing row it
      // would have replaced stays as it was.
      __db.endTransaction();
    }
  }
}
