/*
 * Room database implementation that creates, validates, clears and hands out access objects for
 * eight tables of car-related data. `createOpenHelper` wraps an anonymous
 * `RoomOpenHelper.Delegate` that holds the full schema three times: as CREATE statements, as
 * expected `TableInfo` for validation, and as DROP statements. These three copies must stay in
 * step with `createInvalidationTracker`, `clearAllTables` and `getRequiredTypeConverters`, which
 * each list the same tables or DAOs by hand. Each DAO is built lazily on first request, through
 * double-checked locking on a volatile field, and then reused for the life of the database object.
 */
package com.heytap.opluscarlink.commonlayer.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import welvofen.WelvoFenDao;
import welvofen.WelvoFenDaoImpl;

import app.calnomex.data.CalnoMexDao;
import app.calnomex.data.CalnoMexDaoImpl;

import car.fusion.data.CarFusionDao;
import car.fusion.data.RecordDao;

import carcontrol.dao.CarInfoDao;
import carcontrol.dao.CarInfoDaoImpl;
import carcontrol.dao.CompanyInfoDao;
import carcontrol.dao.CompanyInfoDaoImpl;
import carcontrol.dao.ErrorCodeDao;
import carcontrol.dao.ErrorCodeDaoImpl;
import carcontrol.dao.RkeInstructionDao;
import carcontrol.dao.RkeInstructionDaoImpl;
import carcontrol.dao.SkillConfigDao;
import carcontrol.dao.SkillConfigDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Changing a table here means editing `createAllTables`, `onValidateSchema`, `dropAllTables`,
 * `createInvalidationTracker` and `clearAllTables` together, and keeping the identity hash
 * consistent with the new schema.
 */
public final class CarLinkDatabase_Impl extends CarLinkDatabase {
  /**
   * Constant assigned 0 in the static initializer below rather than at its declaration; no method
   * in this class reads it.
   */
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * Null until `skillConfigDao()` first runs; volatile so that a thread taking the unlocked fast
   * path sees a fully constructed instance.
   */
  public volatile SkillConfigDaoImpl skillConfigDao;

  public volatile CarInfoDaoImpl carInfoDao;

  public volatile WelvoFenDaoImpl welvoFenDao;

  public volatile RkeInstructionDaoImpl rkeInstructionDao;

  public volatile ErrorCodeDaoImpl errorCodeDao;

  public volatile CompanyInfoDaoImpl companyInfoDao;

  public volatile CalnoMexDaoImpl calnoMexDao;

  /**
   * Declared as `CarFusionDao` but handed out by `carFusionDataDao()` as `RecordDao`, so
   * `CarFusionDao` must stay assignable to `RecordDao`.
   */
  public volatile CarFusionDao fusionDataDao;

  /**
   * Builds the SQLite open helper that Room uses for every connection; schema creation, validation
   * and destructive reset all go through the delegate passed to `RoomOpenHelper` here.
   */
  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 20 given to the delegate is the schema version; the identity hash passed after the
    // delegate is also written into `room_master_table` by `createAllTables`.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(20) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running `createAllTables` on a database that
        // already has some tables adds only the missing ones and leaves existing rows alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `WelvoFen` (`car_id` TEXT NOT NULL, `address` TEXT, `uuid` TEXT, `car_name` TEXT, `package_name` TEXT, `plate_num` TEXT, `unlock_mode` INTEGER NOT NULL, `image_url` TEXT, `car_model` TEXT, `bind_key_time` INTEGER NOT NULL, `car_color` TEXT, `company_id` TEXT, `open_card_status` INTEGER NOT NULL, `masking_vin` TEXT, `rssi` INTEGER NOT NULL, `ssoid` TEXT, `add_to_wallet` INTEGER, `from_car_control` INTEGER, `state` INTEGER NOT NULL, PRIMARY KEY(`car_id`))");
        // Composite key of three columns: two rows with the same `carId` and `companyId` but a
        // different `ssoid` are distinct rows. The DEFAULT clauses here must match the default
        // strings in `onValidateSchema` (`"0"`, `"0"`, `"1"`).
        db.execSQL("CREATE TABLE IF NOT EXISTS `CarInfo` (`carId` TEXT NOT NULL, `companyId` TEXT NOT NULL, `ssoid` TEXT NOT NULL, `name` TEXT NOT NULL, `typeName` TEXT NOT NULL, `image` TEXT NOT NULL, `powerType` TEXT NOT NULL, `typeCode` TEXT, `license` TEXT, `vin` TEXT, `engineNumber` TEXT, `tankCapacity` TEXT, `bluetoothName` TEXT, `controlType` TEXT, `feature` INTEGER NOT NULL DEFAULT 0, `isCurrentCar` INTEGER NOT NULL DEFAULT 0, `isSupport` INTEGER NOT NULL DEFAULT 1, `openId` TEXT, `extension` TEXT, `associatedCarId` TEXT, `instructionList` TEXT, `code2MessageList` TEXT, PRIMARY KEY(`carId`, `companyId`, `ssoid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CompanyInfo` (`companyId` TEXT NOT NULL, `companyName` TEXT NOT NULL, `authUrl` TEXT, `grantType` TEXT NOT NULL, `controlType` TEXT NOT NULL, `thirdpartyPkg` TEXT, `appName` TEXT, `minSupportVersion` INTEGER NOT NULL DEFAULT 0, `loginUrl` TEXT, `companyImg` TEXT NOT NULL, `feature` INTEGER NOT NULL DEFAULT 0, `appAuthUrl` TEXT, `supportAppAuthUrlVersion` INTEGER NOT NULL DEFAULT 0, `abilities` TEXT, `vehicleBrandId` TEXT, `pinYin` TEXT, `carkeyCompanyId` TEXT, `bluetoothProtocol` TEXT, `torderenCompanyId` TEXT, PRIMARY KEY(`companyId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `RkeInstruction` (`carId` TEXT NOT NULL, `functionId` TEXT NOT NULL, `instruction` TEXT NOT NULL, `type` INTEGER NOT NULL, `protocol` TEXT NOT NULL, `skillConfStyle` TEXT NOT NULL, `actionConf` TEXT, `resultConf` TEXT, `rangeConf` TEXT, PRIMARY KEY(`carId`, `instruction`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ErrorCode` (`code` INTEGER NOT NULL, `tips` TEXT NOT NULL, `breenoTips` TEXT NOT NULL, `type` TEXT NOT NULL, `_desc` TEXT NOT NULL, `remark` TEXT NOT NULL, PRIMARY KEY(`code`))");
        // Primary key is (`serial_id`, `company_id`) in that order; `alert_id` is NOT NULL but not
        // part of the key, so duplicate `alert_id` values are allowed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tab_car_alert` (`alert_id` TEXT NOT NULL, `company_id` TEXT NOT NULL, `message_type` TEXT NOT NULL, `sub_type` TEXT NOT NULL, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `car_id` TEXT, `car_name` TEXT, `car_image` TEXT, `message_id` TEXT NOT NULL, `message_title` TEXT NOT NULL, `message_content` TEXT NOT NULL, `message_type_name` TEXT NOT NULL, `sub_type_name` TEXT NOT NULL, `deeplink` TEXT, `serial_id` TEXT NOT NULL, `car_alert_message_status` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `deeplink_button` TEXT, `command` TEXT, `control_button` TEXT, PRIMARY KEY(`serial_id`, `company_id`))");
        // `device_id` is INTEGER PRIMARY KEY AUTOINCREMENT with no NOT NULL clause, which is why
        // its expected column below has not-null false and key position 1. Inserting a null
        // `device_id` lets SQLite assign the next id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tab_car_fusion_data` (`device_id` INTEGER PRIMARY KEY AUTOINCREMENT, `sso_id` TEXT, `car_name` TEXT NOT NULL, `car_image` TEXT NOT NULL, `offline_abilities` TEXT, `car_connect_data` TEXT, `car_control_data` TEXT, `bluetooth_car_key_data` TEXT, `nfc_car_key_data` TEXT, `private_nfc_car_key_data` TEXT, `show_time` INTEGER NOT NULL DEFAULT 0, `show_count` INTEGER NOT NULL DEFAULT 0, `create_time` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tb_skill_config` (`carId` TEXT NOT NULL, `instruction` TEXT NOT NULL, `displayName` TEXT, `functionId` TEXT, `funcName` TEXT, `remoteControlConfig` TEXT, `bluetoothControlConfig` TEXT, PRIMARY KEY(`carId`, `instruction`))");
        // `room_master_table` holds a single row, id 42, with the schema identity hash that Room
        // compares on later opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row with id 42: a second run overwrites the hash
        // instead of failing on the duplicate key.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ead3cdc88d3994df9dfecb1fde293799')");
      }

      // Compares the live schema with the expected one, table by table, and returns at the first
      // mismatch. The result is success only when all eight tables match.
      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments: name, type, not null, primary key position, default value, created from
        final HashMap<String, TableInfo.Column> _columnsWelvoFen = new HashMap<String, TableInfo.Column>(19);
        // Key position 1 marks `car_id` as the whole single-column primary key; 0 on the other
        // columns means not in the key. The trailing 1 records that the column comes from the
        // entity definition.
        _columnsWelvoFen.put("car_id", new TableInfo.Column("car_id", "TEXT", true, 1, null, 1));
        _columnsWelvoFen.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("car_name", new TableInfo.Column("car_name", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("plate_num", new TableInfo.Column("plate_num", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("unlock_mode", new TableInfo.Column("unlock_mode", "INTEGER", true, 0, null, 1));
        _columnsWelvoFen.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("car_model", new TableInfo.Column("car_model", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("bind_key_time", new TableInfo.Column("bind_key_time", "INTEGER", true, 0, null, 1));
        _columnsWelvoFen.put("car_color", new TableInfo.Column("car_color", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("company_id", new TableInfo.Column("company_id", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("open_card_status", new TableInfo.Column("open_card_status", "INTEGER", true, 0, null, 1));
        _columnsWelvoFen.put("masking_vin", new TableInfo.Column("masking_vin", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, 1));
        _columnsWelvoFen.put("ssoid", new TableInfo.Column("ssoid", "TEXT", false, 0, null, 1));
        _columnsWelvoFen.put("add_to_wallet", new TableInfo.Column("add_to_wallet", "INTEGER", false, 0, null, 1));
        _columnsWelvoFen.put("from_car_control", new TableInfo.Column("from_car_control", "INTEGER", false, 0, null, 1));
        _columnsWelvoFen.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWelvoFen = new HashSet<>(0);
        final HashSet _indicesWelvoFen = new HashSet<>(0);
        // No foreign keys or indices are expected, so any index added to the real table would make
        // the comparison fail.
        final TableInfo _infoWelvoFen = new TableInfo("WelvoFen", _columnsWelvoFen, _foreignKeysWelvoFen, _indicesWelvoFen);
        // Reads the table as it exists on disk. A table that is missing yields a `TableInfo` with
        // no columns, which is not equal to the expected one.
        final TableInfo _existingWelvoFen = TableInfo.read(db, "WelvoFen");
        // A mismatch stops validation right here, so tables after this one are not checked. The
        // message carries both descriptions: for example, a `CarInfo` table without
        // `code2MessageList` shows 22 expected columns and 21 found.
        if (!_infoWelvoFen.equals(_existingWelvoFen)) {
          return new RoomOpenHelper.ValidationResult(false, "WelvoFen(com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean).\n"
                  + " Expected:\n" + _infoWelvoFen + "\n"
                  + " Found:\n" + _existingWelvoFen);
        }
        final HashMap<String, TableInfo.Column> _columnsCarInfo = new HashMap<String, TableInfo.Column>(22);
        // Key positions 1, 2, 3 must follow the column order in the PRIMARY KEY clause of the
        // CREATE statement; if the order is swapped, the tables no longer compare equal.
        _columnsCarInfo.put("carId", new TableInfo.Column("carId", "TEXT", true, 1, null, 1));
        _columnsCarInfo.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 2, null, 1));
        _columnsCarInfo.put("ssoid", new TableInfo.Column("ssoid", "TEXT", true, 3, null, 1));
        _columnsCarInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCarInfo.put("typeName", new TableInfo.Column("typeName", "TEXT", true, 0, null, 1));
        _columnsCarInfo.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsCarInfo.put("powerType", new TableInfo.Column("powerType", "TEXT", true, 0, null, 1));
        _columnsCarInfo.put("typeCode", new TableInfo.Column("typeCode", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("license", new TableInfo.Column("license", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("vin", new TableInfo.Column("vin", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("engineNumber", new TableInfo.Column("engineNumber", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("tankCapacity", new TableInfo.Column("tankCapacity", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("bluetoothName", new TableInfo.Column("bluetoothName", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("controlType", new TableInfo.Column("controlType", "TEXT", false, 0, null, 1));
        // Default values are compared as strings, so this `"0"` must match the DEFAULT 0 in the
        // CREATE statement; `isSupport` below uses `"1"` for the same reason.
        _columnsCarInfo.put("feature", new TableInfo.Column("feature", "INTEGER", true, 0, "0", 1));
        _columnsCarInfo.put("isCurrentCar", new TableInfo.Column("isCurrentCar", "INTEGER", true, 0, "0", 1));
        _columnsCarInfo.put("isSupport", new TableInfo.Column("isSupport", "INTEGER", true, 0, "1", 1));
        _columnsCarInfo.put("openId", new TableInfo.Column("openId", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("associatedCarId", new TableInfo.Column("associatedCarId", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("instructionList", new TableInfo.Column("instructionList", "TEXT", false, 0, null, 1));
        _columnsCarInfo.put("code2MessageList", new TableInfo.Column("code2MessageList", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCarInfo = new HashSet<>(0);
        final HashSet _indicesCarInfo = new HashSet<>(0);
        final TableInfo _infoCarInfo = new TableInfo("CarInfo", _columnsCarInfo, _foreignKeysCarInfo, _indicesCarInfo);
        final TableInfo _existingCarInfo = TableInfo.read(db, "CarInfo");
        if (!_infoCarInfo.equals(_existingCarInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "CarInfo(com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean).\n"
                  + " Expected:\n" + _infoCarInfo + "\n"
                  + " Found:\n" + _existingCarInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsCompanyInfo = new HashMap<String, TableInfo.Column>(19);
        _columnsCompanyInfo.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 1, null, 1));
        _columnsCompanyInfo.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0, null, 1));
        _columnsCompanyInfo.put("authUrl", new TableInfo.Column("authUrl", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("grantType", new TableInfo.Column("grantType", "TEXT", true, 0, null, 1));
        _columnsCompanyInfo.put("controlType", new TableInfo.Column("controlType", "TEXT", true, 0, null, 1));
        _columnsCompanyInfo.put("thirdpartyPkg", new TableInfo.Column("thirdpartyPkg", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("minSupportVersion", new TableInfo.Column("minSupportVersion", "INTEGER", true, 0, "0", 1));
        _columnsCompanyInfo.put("loginUrl", new TableInfo.Column("loginUrl", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("companyImg", new TableInfo.Column("companyImg", "TEXT", true, 0, null, 1));
        _columnsCompanyInfo.put("feature", new TableInfo.Column("feature", "INTEGER", true, 0, "0", 1));
        _columnsCompanyInfo.put("appAuthUrl", new TableInfo.Column("appAuthUrl", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("supportAppAuthUrlVersion", new TableInfo.Column("supportAppAuthUrlVersion", "INTEGER", true, 0, "0", 1));
        _columnsCompanyInfo.put("abilities", new TableInfo.Column("abilities", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("vehicleBrandId", new TableInfo.Column("vehicleBrandId", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("pinYin", new TableInfo.Column("pinYin", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("carkeyCompanyId", new TableInfo.Column("carkeyCompanyId", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("bluetoothProtocol", new TableInfo.Column("bluetoothProtocol", "TEXT", false, 0, null, 1));
        _columnsCompanyInfo.put("torderenCompanyId", new TableInfo.Column("torderenCompanyId", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCompanyInfo = new HashSet<>(0);
        final HashSet _indicesCompanyInfo = new HashSet<>(0);
        final TableInfo _infoCompanyInfo = new TableInfo("CompanyInfo", _columnsCompanyInfo, _foreignKeysCompanyInfo, _indicesCompanyInfo);
        final TableInfo _existingCompanyInfo = TableInfo.read(db, "CompanyInfo");
        if (!_infoCompanyInfo.equals(_existingCompanyInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "CompanyInfo(com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean).\n"
                  + " Expected:\n" + _infoCompanyInfo + "\n"
                  + " Found:\n" + _existingCompanyInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsRkeInstruction = new HashMap<String, TableInfo.Column>(9);
        _columnsRkeInstruction.put("carId", new TableInfo.Column("carId", "TEXT", true, 1, null, 1));
        _columnsRkeInstruction.put("functionId", new TableInfo.Column("functionId", "TEXT", true, 0, null, 1));
        _columnsRkeInstruction.put("instruction", new TableInfo.Column("instruction", "TEXT", true, 2, null, 1));
        _columnsRkeInstruction.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsRkeInstruction.put("protocol", new TableInfo.Column("protocol", "TEXT", true, 0, null, 1));
        _columnsRkeInstruction.put("skillConfStyle", new TableInfo.Column("skillConfStyle", "TEXT", true, 0, null, 1));
        _columnsRkeInstruction.put("actionConf", new TableInfo.Column("actionConf", "TEXT", false, 0, null, 1));
        _columnsRkeInstruction.put("resultConf", new TableInfo.Column("resultConf", "TEXT", false, 0, null, 1));
        _columnsRkeInstruction.put("rangeConf", new TableInfo.Column("rangeConf", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysRkeInstruction = new HashSet<>(0);
        final HashSet _indicesRkeInstruction = new HashSet<>(0);
        final TableInfo _infoRkeInstruction = new TableInfo("RkeInstruction", _columnsRkeInstruction, _foreignKeysRkeInstruction, _indicesRkeInstruction);
        final TableInfo _existingRkeInstruction = TableInfo.read(db, "RkeInstruction");
        if (!_infoRkeInstruction.equals(_existingRkeInstruction)) {
          return new RoomOpenHelper.ValidationResult(false, "RkeInstruction(com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean).\n"
                  + " Expected:\n" + _infoRkeInstruction + "\n"
                  + " Found:\n" + _existingRkeInstruction);
        }
        final HashMap<String, TableInfo.Column> _columnsErrorCode = new HashMap<String, TableInfo.Column>(6);
        _columnsErrorCode.put("code", new TableInfo.Column("code", "INTEGER", true, 1, null, 1));
        _columnsErrorCode.put("tips", new TableInfo.Column("tips", "TEXT", true, 0, null, 1));
        _columnsErrorCode.put("breenoTips", new TableInfo.Column("breenoTips", "TEXT", true, 0, null, 1));
        _columnsErrorCode.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsErrorCode.put("_desc", new TableInfo.Column("_desc", "TEXT", true, 0, null, 1));
        _columnsErrorCode.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, 1));
        final HashSet _foreignKeysErrorCode = new HashSet<>(0);
        final HashSet _indicesErrorCode = new HashSet<>(0);
        final TableInfo _infoErrorCode = new TableInfo("ErrorCode", _columnsErrorCode, _foreignKeysErrorCode, _indicesErrorCode);
        final TableInfo _existingErrorCode = TableInfo.read(db, "ErrorCode");
        if (!_infoErrorCode.equals(_existingErrorCode)) {
          return new RoomOpenHelper.ValidationResult(false, "ErrorCode(com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean).\n"
                  + " Expected:\n" + _infoErrorCode + "\n"
                  + " Found:\n" + _existingErrorCode);
        }
        // The local names say `TabCalnoMex`, but the table they describe is `tab_car_alert`, the
        // same name used by the CREATE, DROP, DELETE and tracker lists.
        final HashMap<String, TableInfo.Column> _columnsTabCalnoMex = new HashMap<String, TableInfo.Column>(21);
        _columnsTabCalnoMex.put("alert_id", new TableInfo.Column("alert_id", "TEXT", true, 0, null, 1));
        // `company_id` is the second key column and `serial_id` below is the first, matching
        // PRIMARY KEY(`serial_id`, `company_id`) even though the map is filled in the other order.
        _columnsTabCalnoMex.put("company_id", new TableInfo.Column("company_id", "TEXT", true, 2, null, 1));
        _columnsTabCalnoMex.put("message_type", new TableInfo.Column("message_type", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("sub_type", new TableInfo.Column("sub_type", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsTabCalnoMex.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsTabCalnoMex.put("car_id", new TableInfo.Column("car_id", "TEXT", false, 0, null, 1));
        _columnsTabCalnoMex.put("car_name", new TableInfo.Column("car_name", "TEXT", false, 0, null, 1));
        _columnsTabCalnoMex.put("car_image", new TableInfo.Column("car_image", "TEXT", false, 0, null, 1));
        _columnsTabCalnoMex.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("message_title", new TableInfo.Column("message_title", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("message_content", new TableInfo.Column("message_content", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("message_type_name", new TableInfo.Column("message_type_name", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("sub_type_name", new TableInfo.Column("sub_type_name", "TEXT", true, 0, null, 1));
        _columnsTabCalnoMex.put("deeplink", new TableInfo.Column("deeplink", "TEXT", false, 0, null, 1));
        _columnsTabCalnoMex.put("serial_id", new TableInfo.Column("serial_id", "TEXT", true, 1, null, 1));
        _columnsTabCalnoMex.put("car_alert_message_status", new TableInfo.Column("car_alert_message_status", "INTEGER", true, 0, null, 1));
        _columnsTabCalnoMex.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
        _columnsTabCalnoMex.put("deeplink_button", new TableInfo.Column("deeplink_button", "TEXT", false, 0, null, 1));
        _columnsTabCalnoMex.put("command", new TableInfo.Column("command", "TEXT", false, 0, null, 1));
        _columnsTabCalnoMex.put("control_button", new TableInfo.Column("control_button", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysTabCalnoMex = new HashSet<>(0);
        final HashSet _indicesTabCalnoMex = new HashSet<>(0);
        final TableInfo _infoTabCalnoMex = new TableInfo("tab_car_alert", _columnsTabCalnoMex, _foreignKeysTabCalnoMex, _indicesTabCalnoMex);
        final TableInfo _existingTabCalnoMex = TableInfo.read(db, "tab_car_alert");
        if (!_infoTabCalnoMex.equals(_existingTabCalnoMex)) {
          return new RoomOpenHelper.ValidationResult(false, "tab_car_alert(com.heytap.opluscarlink.commonlayer.database.bean.calnomex.CalnoMexDbBean).\n"
                  + " Expected:\n" + _infoTabCalnoMex + "\n"
                  + " Found:\n" + _existingTabCalnoMex);
        }
        final HashMap<String, TableInfo.Column> _columnsTabCarFusionData = new HashMap<String, TableInfo.Column>(13);
        // Not-null false matches the CREATE statement, which gives `device_id` no NOT NULL; if it
        // were set to true here, every existing install would fail validation.
        _columnsTabCarFusionData.put("device_id", new TableInfo.Column("device_id", "INTEGER", false, 1, null, 1));
        _columnsTabCarFusionData.put("sso_id", new TableInfo.Column("sso_id", "TEXT", false, 0, null, 1));
        _columnsTabCarFusionData.put("car_name", new TableInfo.Column("car_name", "TEXT", true, 0, null, 1));
        _columnsTabCarFusionData.put("car_image", new TableInfo.Column("car_image", "TEXT", true, 0, null, 1));
        _columnsTabCarFusionData.put("offline_abilities", new TableInfo.Column("offline_abilities", "TEXT", false, 0, null, 1));
        _columnsTabCarFusionData.put("car_connect_data", new TableInfo.Column("car_connect_data", "TEXT", false, 0, null, 1));
        _columnsTabCarFusionData.put("car_control_data", new TableInfo.Column("car_control_data", "TEXT", false, 0, null, 1));
        _columnsTabCarFusionData.put("bluetooth_car_key_data", new TableInfo.Column("bluetooth_car_key_data", "TEXT", false, 0, null, 1));
        _columnsTabCarFusionData.put("nfc_car_key_data", new TableInfo.Column("nfc_car_key_data", "TEXT", false, 0, null, 1));
        _columnsTabCarFusionData.put("private_nfc_car_key_data", new TableInfo.Column("private_nfc_car_key_data", "TEXT", false, 0, null, 1));
        // These three counters default to 0, so inserting a row without them stores 0 rather than
        // null.
        _columnsTabCarFusionData.put("show_time", new TableInfo.Column("show_time", "INTEGER", true, 0, "0", 1));
        _columnsTabCarFusionData.put("show_count", new TableInfo.Column("show_count", "INTEGER", true, 0, "0", 1));
        _columnsTabCarFusionData.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, "0", 1));
        final HashSet _foreignKeysTabCarFusionData = new HashSet<>(0);
        final HashSet _indicesTabCarFusionData = new HashSet<>(0);
        final TableInfo _infoTabCarFusionData = new TableInfo("tab_car_fusion_data", _columnsTabCarFusionData, _foreignKeysTabCarFusionData, _indicesTabCarFusionData);
        final TableInfo _existingTabCarFusionData = TableInfo.read(db, "tab_car_fusion_data");
        if (!_infoTabCarFusionData.equals(_existingTabCarFusionData)) {
          return new RoomOpenHelper.ValidationResult(false, "tab_car_fusion_data(com.heytap.opluscarlink.commonlayer.database.bean.fusion.CarFusionDataDbBean).\n"
                  + " Expected:\n" + _infoTabCarFusionData + "\n"
                  + " Found:\n" + _existingTabCarFusionData);
        }
        // Both key columns are NOT NULL; the remaining five are nullable, so a row needs only
        // `carId` and `instruction`.
        final HashMap<String, TableInfo.Column> _columnsTbSkillConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsTbSkillConfig.put("carId", new TableInfo.Column("carId", "TEXT", true, 1, null, 1));
        _columnsTbSkillConfig.put("instruction", new TableInfo.Column("instruction", "TEXT", true, 2, null, 1));
        _columnsTbSkillConfig.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, 1));
        _columnsTbSkillConfig.put("functionId", new TableInfo.Column("functionId", "TEXT", false, 0, null, 1));
        _columnsTbSkillConfig.put("funcName", new TableInfo.Column("funcName", "TEXT", false, 0, null, 1));
        _columnsTbSkillConfig.put("remoteControlConfig", new TableInfo.Column("remoteControlConfig", "TEXT", false, 0, null, 1));
        _columnsTbSkillConfig.put("bluetoothControlConfig", new TableInfo.Column("bluetoothControlConfig", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysTbSkillConfig = new HashSet<>(0);
        final HashSet _indicesTbSkillConfig = new HashSet<>(0);
        final TableInfo _infoTbSkillConfig = new TableInfo("tb_skill_config", _columnsTbSkillConfig, _foreignKeysTbSkillConfig, _indicesTbSkillConfig);
        final TableInfo _existingTbSkillConfig = TableInfo.read(db, "tb_skill_config");
        if (!_infoTbSkillConfig.equals(_existingTbSkillConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_skill_config(com.heytap.opluscarlink.commonlayer.database.dao.carcontrol.TORDERENSkillConfigBean).\n"
                  + " Expected:\n" + _infoTbSkillConfig + "\n"
                  + " Found:\n" + _existingTbSkillConfig);
        }
        // Reached only when all eight tables compared equal; a null message goes with a valid
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Drops all eight tables and then notifies the destructive-migration callbacks, so any data
      // in them is lost. `room_master_table` is not dropped here.
      @Override
      public final void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `WelvoFen`");
        db.execSQL("DROP TABLE IF EXISTS `CarInfo`");
        db.execSQL("DROP TABLE IF EXISTS `CompanyInfo`");
        db.execSQL("DROP TABLE IF EXISTS `RkeInstruction`");
        db.execSQL("DROP TABLE IF EXISTS `ErrorCode`");
        db.execSQL("DROP TABLE IF EXISTS `tab_car_alert`");
        db.execSQL("DROP TABLE IF EXISTS `tab_car_fusion_data`");
        db.execSQL("DROP TABLE IF EXISTS `tb_skill_config`");
        // The callback list is copied into a local before the null check, so the loop below uses
        // the same list that was checked.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs the registered callbacks' `onCreate` with the new database; the tables themselves
      // come from `createAllTables`, not from this method.
      @Override
      public final void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Order matters here: `mDatabase` and the invalidation tracker are set before any `onOpen`
      // callback runs, so a callback that uses the database finds both in place.
      @Override
      public final void onOpen(SupportSQLiteDatabase db) {
        // Stores the open connection in the base class field that later database calls use.
        mDatabase = db;
        // Prepares change tracking on this connection for the tables named in
        // `createInvalidationTracker`.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migrations and removes FTS sync triggers. None of the tables created above is
      // an FTS table.
      @Override
      public final void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }
    }, "ead3cdc88d3994df9dfecb1fde293799", "ead3cdc88d3994df9dfecb1fde293799");
    // The configuration must carry a Context; without one, this throws before any SQLite helper is
    // built.
    final Context context = configuration.context;
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The database file name comes from the configuration; a null name gives an in-memory database
    // under `SupportSQLiteOpenHelper`.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration decides which SQLite implementation backs the helper; the
    // Room callback built above is attached through `_sqliteConfig`.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that tells observers when these tables change; there are no shadow tables
   * and no views, so both maps are empty.
   */
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The eight names must match the real table names exactly; a table left out of this list would
    // not trigger invalidation for observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WelvoFen","CarInfo","CompanyInfo","RkeInstruction","ErrorCode","tab_car_alert","tab_car_fusion_data","tb_skill_config");
  }

  /**
   * Deletes every row in all eight tables in one transaction, then checkpoints and vacuums the
   * file.
   */
  @Override
  public final void clearAllTables() {
    // Throws if called on the main thread, before any work is done, so a main-thread caller gets
    // no partial delete.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction: if any of them throws, `setTransactionSuccessful`
      // is skipped and `endTransaction` rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WelvoFen`");
      _db.execSQL("DELETE FROM `CarInfo`");
      _db.execSQL("DELETE FROM `CompanyInfo`");
      _db.execSQL("DELETE FROM `RkeInstruction`");
      _db.execSQL("DELETE FROM `ErrorCode`");
      _db.execSQL("DELETE FROM `tab_car_alert`");
      _db.execSQL("DELETE FROM `tab_car_fusion_data`");
      _db.execSQL("DELETE FROM `tb_skill_config`");
      // Marks the transaction for commit; the commit itself happens in `endTransaction` inside the
      // finally block.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success or failure, so the transaction is always closed before the cleanup below.
      super.endTransaction();
      // Forces a full WAL checkpoint; the cursor it returns is closed right away because only the
      // side effect is needed. This runs even after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an enclosing
      // transaction is still open, for example when this was called from inside another
      // transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type converter classes it requires; every list is empty, so no
   * converters are needed.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The keys are the DAO interface types, not the generated implementation classes.
    _typeConvertersMap.put(WelvoFenDao.class, Collections.emptyList());
    _typeConvertersMap.put(CarInfoDao.class, Collections.emptyList());
    _typeConvertersMap.put(CompanyInfoDao.class, Collections.emptyList());
    _typeConvertersMap.put(RkeInstructionDao.class, Collections.emptyList());
    _typeConvertersMap.put(ErrorCodeDao.class, Collections.emptyList());
    _typeConvertersMap.put(CalnoMexDao.class, Collections.emptyList());
    // The fusion data DAO is registered under RecordDao, the type that carFusionDataDao() returns, and
    // not under CarFusionDao.
    _typeConvertersMap.put(RecordDao.class, Collections.emptyList());
    _typeConvertersMap.put(SkillConfigDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Returns the same `SkillConfigDaoImpl` on every call, building it once on first use; the other
   * DAO getters below follow the same pattern for their own fields.
   */
  @Override
  public final SkillConfigDao skillConfigDao() {
    // Fast path without locking: once the field is set, callers never touch the monitor.
    if (skillConfigDao != null) {
      return skillConfigDao;
    } else {
      // Locks on the database object itself, so all DAO getters share one lock during first
      // creation.
      synchronized(this) {
        // Checked again under the lock because another thread may have created the instance
        // between the first check and getting the lock.
        if(skillConfigDao == null) {
          skillConfigDao = new SkillConfigDaoImpl(this);
        }
        return skillConfigDao;
      }
    }
  }

  @Override
  public final CarInfoDao carInfoDao() {
    if (carInfoDao != null) {
      return carInfoDao;
    } else {
      synchronized(this) {
        if(carInfoDao == null) {
          carInfoDao = new CarInfoDaoImpl(this);
        }
        return carInfoDao;
      }
    }
  }

  @Override
  public final WelvoFenDao welvoFenDao() {
    if (welvoFenDao != null) {
      return welvoFenDao;
    } else {
      synchronized(this) {
        if(welvoFenDao == null) {
          welvoFenDao = new WelvoFenDaoImpl(this);
        }
        return welvoFenDao;
      }
    }
  }

  @Override
  public final RkeInstructionDao rkeInstructionDao() {
    if (rkeInstructionDao != null) {
      return rkeInstructionDao;
    } else {
      synchronized(this) {
        if(rkeInstructionDao == null) {
          rkeInstructionDao = new RkeInstructionDaoImpl(this);
        }
        return rkeInstructionDao;
      }
    }
  }

  @Override
  public final ErrorCodeDao errorCodeDao() {
    if (errorCodeDao != null) {
      return errorCodeDao;
    } else {
      synchronized(this) {
        if(errorCodeDao == null) {
          errorCodeDao = new ErrorCodeDaoImpl(this);
        }
        return errorCodeDao;
      }
    }
  }

  @Override
  public final CompanyInfoDao companyInfoDao() {
    if (companyInfoDao != null) {
      return companyInfoDao;
    } else {
      synchronized(this) {
        if(companyInfoDao == null) {
          companyInfoDao = new CompanyInfoDaoImpl(this);
        }
        return companyInfoDao;
      }
    }
  }

  @Override
  public final CalnoMexDao calnoMexDao() {
    if (calnoMexDao != null) {
      return calnoMexDao;
    } else {
      synchronized(this) {
        if(calnoMexDao == null) {
          calnoMexDao = new CalnoMexDaoImpl(this);
        }
        return calnoMexDao;
      }
    }
  }

  /**
   * Return type is `RecordDao`, while the cached field and the constructed object are
   * `CarFusionDao`.
   */
  @Override
  public final RecordDao carFusionDataDao() {
    if (fusionDataDao != null) {
      return fusionDataDao;
    } else {
      synchronized(this) {
        if(fusionDataDao == null) {
          // Built with this database, like the other DAOs; after this assignment, every later call
          // takes the unlocked fast path.
          fusionDataDao = new CarFusionDao(this);
        }
        return fusionDataDao;
      }
    }
  }
}
