package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;
import androidx.room.o_2;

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

import v0.g_2;

/**
 * Room DAO for the RkeInstruction table. The action, result and range columns are stored as JSON
 * text and parsed back on every read.
 */
public final class RkeInstructionDaoImpl implements RkeInstructionDao {
  public final RoomDatabase __db;

  public final o_2 __insertionAdapterOfRkeInstructionDbBean;

  public final RkeInstructionDeleteQuery __preparedStmtOfCountByVin;

  public final ActionConfConverter actionConfConverter = new ActionConfConverter();

  public final ResultConfConverter resultConfConverter = new ResultConfConverter();

  public final RangeConfConverter rangeConfConverter = new RangeConfConverter();

  public RkeInstructionDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // This anonymous insert adapter is shared by insertAll and insert, so its column list and bind
    // positions serve both.
    this.__insertionAdapterOfRkeInstructionDbBean = new o_2(__db) {
      @Override
      public String b() {
        // A row that collides on an existing key replaces the stored row instead of failing. Bind
        // positions 1 to 9 must follow this column list.
        return "INSERT OR REPLACE INTO `RkeInstruction` (`carId`,`functionId`,`instruction`,`type`,`protocol`,`skillConfStyle`,`actionConf`,`resultConf`,`rangeConf`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(final g_2 statement,
          final Object o) {
        final RkeInstructionDbBean entity = (RkeInstructionDbBean) o;
        if (entity.carId == null) {
          statement.F(1);
        } else {
          statement.w(1, entity.carId);
        }
        if (entity.functionId == null) {
          statement.F(2);
        } else {
          statement.w(2, entity.functionId);
        }
        // The field carControlSkillConfInstruction is stored in the column named instruction, and
        // the queries map it back through that name.
        if (entity.carControlSkillConfInstruction == null) {
          statement.F(3);
        } else {
          statement.w(3, entity.carControlSkillConfInstruction);
        }
        // type is a primitive int, so it is bound with no null branch.
        statement.f0(4, entity.getType());
        if (entity.protocol == null) {
          statement.F(5);
        } else {
          statement.w(5, entity.protocol);
        }
        if (entity.skillConfStyle == null) {
          statement.F(6);
        } else {
          statement.w(6, entity.skillConfStyle);
        }
        // Positions 7 to 9 have no null branch: whatever JsonCacheManager.toJson returns goes
        // straight to w. The JSON written here must stay readable by the converter parse methods
        // the queries call, or these values will not round-trip.
        final List<ActionConf> _tmp_1 = entity.getActionConf();
        statement.w(7, JsonCacheManager.toJson(_tmp_1));
        final List<ResultConf> _tmp_3 = entity.getResultConf();
        statement.w(8, JsonCacheManager.toJson(_tmp_3));
        final RangeConf _tmp_5 = entity.getRangeConf();
        statement.w(9, JsonCacheManager.toJson(_tmp_5));
      }
    };
    this.__preparedStmtOfCountByVin = new RkeInstructionDeleteQuery(__db);
  }

  @Override
  public List<RkeInstructionDbBean> queryByVin(final String vin) {
    // This query is the same as queryByVehicle; both return every instruction row for one carId.
    final d0 _statement = d0.i(1, "SELECT * FROM RkeInstruction WHERE carId = ?");
    int _argIndex = 1;
    if (vin == null) {
      _statement.F(_argIndex);
    } else {
      _statement.w(_argIndex, vin);
    }
    __db.h();
    final Cursor _cursor = u0.c_2.a(__db, _statement);
    try {
      // Columns are found by name, so select * ordering does not matter here. The "instruction"
      // column fills carControlSkillConfInstruction.
      final int _cursorIndexOfCarId = u0.b_2.a(_cursor, "carId");
      final int _cursorIndexOfFunctionId = u0.b_2.a(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = u0.b_2.a(_cursor, "instruction");
      final int _cursorIndexOfType = u0.b_2.a(_cursor, "type");
      final int _cursorIndexOfProtocol = u0.b_2.a(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = u0.b_2.a(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = u0.b_2.a(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = u0.b_2.a(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = u0.b_2.a(_cursor, "rangeConf");
      // Sized from the row count. A carId with no rows gives an empty list, never null.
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
        // type is read with getInt and no isNull check, unlike the text columns around it.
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
        // A NULL column reaches the parser as a null string, so what the item holds then depends
        // on parseActionConfList.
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
        // Same pattern as actionConf: a null or stored string is passed straight to the static
        // parse method.
        _tmpResultConf_1 = ResultConfConverter.parseResultConfList(_tmpResultConf);
        _item.setResultConf(_tmpResultConf_1);
        final String _tmpRangeConf;
        if (_cursor.isNull(_cursorIndexOfRangeConf)) {
          _tmpRangeConf = null;
        } else {
          _tmpRangeConf = _cursor.getString(_cursorIndexOfRangeConf);
        }
        final RangeConf _tmpRangeConf_1;
        // rangeConf is a single object, not a list, and goes through parseRangeConf.
        _tmpRangeConf_1 = RangeConfConverter.parseRangeConf(_tmpRangeConf);
        _item.setRangeConf(_tmpRangeConf_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the statement are released even when one of the parse calls throws.
      _cursor.close();
      _statement.n();
    }
  }

  @Override
  public void insertAll(final List<RkeInstructionDbBean> instructions) {
    __db.h();
    __db.m();
    try {
      // The whole list is bound and written through the shared adapter. s() is reached only if no
      // row threw.
      __insertionAdapterOfRkeInstructionDbBean.e(instructions);
      __db.s();
    } finally {
      __db.r();
    }
  }

  @Override
  public RkeInstructionDbBean queryByCode(final String instructionCode) {
    // Matches on the instruction column, which holds carControlSkillConfInstruction.
    final d0 _statement = d0.i(1, "SELECT * FROM RkeInstruction WHERE instruction = ?");
    int _argIndex = 1;
    if (instructionCode == null) {
      _statement.F(_argIndex);
    } else {
      _statement.w(_argIndex, instructionCode);
    }
    __db.h();
    final Cursor _cursor = u0.c_2.a(__db, _statement);
    try {
      final int _cursorIndexOfCarId = u0.b_2.a(_cursor, "carId");
      final int _cursorIndexOfFunctionId = u0.b_2.a(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = u0.b_2.a(_cursor, "instruction");
      final int _cursorIndexOfType = u0.b_2.a(_cursor, "type");
      final int _cursorIndexOfProtocol = u0.b_2.a(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = u0.b_2.a(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = u0.b_2.a(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = u0.b_2.a(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = u0.b_2.a(_cursor, "rangeConf");
      final RkeInstructionDbBean _result;
      // Only the first matching row is mapped and any later matches are ignored. No match returns
      // null.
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
      _statement.n();
    }
  }

  @Override
  public RkeInstructionDbBean queryById(final String instructionId) {
    // Matches on functionId, despite the parameter name instructionId.
    final d0 _statement = d0.i(1, "SELECT * FROM RkeInstruction WHERE functionId = ?");
    int _argIndex = 1;
    if (instructionId == null) {
      _statement.F(_argIndex);
    } else {
      _statement.w(_argIndex, instructionId);
    }
    __db.h();
    final Cursor _cursor = u0.c_2.a(__db, _statement);
    try {
      final int _cursorIndexOfCarId = u0.b_2.a(_cursor, "carId");
      final int _cursorIndexOfFunctionId = u0.b_2.a(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = u0.b_2.a(_cursor, "instruction");
      final int _cursorIndexOfType = u0.b_2.a(_cursor, "type");
      final int _cursorIndexOfProtocol = u0.b_2.a(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = u0.b_2.a(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = u0.b_2.a(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = u0.b_2.a(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = u0.b_2.a(_cursor, "rangeConf");
      final RkeInstructionDbBean _result;
      // Only the first row is used; null is returned when no row has this functionId.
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
      _statement.n();
    }
  }

  @Override
  public List<RkeInstructionDbBean> queryByVehicle(final String vin) {
    // Identical to queryByVin: same SQL, same binding, same mapping.
    final d0 _statement = d0.i(1, "SELECT * FROM RkeInstruction WHERE carId = ?");
    int _argIndex = 1;
    if (vin == null) {
      _statement.F(_argIndex);
    } else {
      _statement.w(_argIndex, vin);
    }
    __db.h();
    final Cursor _cursor = u0.c_2.a(__db, _statement);
    try {
      final int _cursorIndexOfCarId = u0.b_2.a(_cursor, "carId");
      final int _cursorIndexOfFunctionId = u0.b_2.a(_cursor, "functionId");
      final int _cursorIndexOfCarControlSkillConfInstruction = u0.b_2.a(_cursor, "instruction");
      final int _cursorIndexOfType = u0.b_2.a(_cursor, "type");
      final int _cursorIndexOfProtocol = u0.b_2.a(_cursor, "protocol");
      final int _cursorIndexOfSkillConfStyle = u0.b_2.a(_cursor, "skillConfStyle");
      final int _cursorIndexOfActionConf = u0.b_2.a(_cursor, "actionConf");
      final int _cursorIndexOfResultConf = u0.b_2.a(_cursor, "resultConf");
      final int _cursorIndexOfRangeConf = u0.b_2.a(_cursor, "rangeConf");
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
      _statement.n();
    }
  }

  /**
   * This executes the carId DELETE held by RkeInstructionDeleteQuery, not a SELECT. The int
   * returned is A()'s result for that statement.
   */
  @Override
  public int countByVin(final String vin) {
    __db.h();
    final g_2 _stmt = __preparedStmtOfCountByVin.a();
    int _argIndex = 1;
    if (vin == null) {
      _stmt.F(_argIndex);
    } else {
      _stmt.w(_argIndex, vin);
    }
    __db.m();
    try {
      // s() is reached only when A() returned. r() and handing the statement back to c() run on
      // every path.
      final int _result = _stmt.A();
      __db.s();
      return _result;
    } finally {
      __db.r();
      __preparedStmtOfCountByVin.c(_stmt);
    }
  }

  /**
   * Single-row counterpart of insertAll: it drives the adapter's statement directly instead of
   * going through e().
   */
  @Override
  public void insert(final RkeInstructionDbBean instruction) {
    __db.h();
    __db.m();
    try {
      final o_2 _adapter = __insertionAdapterOfRkeInstructionDbBean;
      final g_2 _stmt = _adapter.a();
      try {
        // d() binds all nine positions before y0() runs. The statement taken from a() goes back
        // through c() even if binding or y0() throws.
        _adapter.d(_stmt, instruction);
        _stmt.y0();
      } finally {
        _adapter.c(_stmt);
      }
      __db.s();
    } finally {
      __db.r();
    }
  }
}
