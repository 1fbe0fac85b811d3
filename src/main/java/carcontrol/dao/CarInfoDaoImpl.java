/*
 * Stores and loads CarInfoDbBean rows in the CarInfo table through Room. The constructor creates
 * one statement holder per write query, all tied to the same RoomDatabase. Each write method
 * acquires a statement from its holder, binds the arguments, runs it inside a transaction and
 * releases it. Inserts use INSERT OR REPLACE, so a row that conflicts on a key is replaced, and
 * the two list columns are stored as Gson JSON text. getCarInfoList reverses this and turns null
 * or empty JSON into an empty list. Two of the four delete queries remove only rows whose
 * controlType is local or cloud.
 */
package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

import com.google.gson.Gson;
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean;
import com.heytap.opluscarlink.commonlayer.database.converter.Code2MessageConverterRevertCode2MessageType;
import com.heytap.opluscarlink.commonlayer.database.converter.InstructionConverterRevertInstructionType;
import com.oplus.carlink.domain.utils.LogUtils2;

import converter.Code2MessageConverter;
import converter.InstructionConverter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * DAO for the CarInfo table. Every write runs between beginTransaction() and endTransaction(); setTransactionSuccessful() is reached only when the
 * statement finishes without throwing.
 */
public final class CarInfoDaoImpl implements CarInfoDao {
    public final InstructionConverter instructionConverter = new InstructionConverter();
    public final Code2MessageConverter code2MessageConverter = new Code2MessageConverter();
    /**
     * Shared by every statement holder and method; each method calls
     * assertNotSuspendingTransaction on it before it touches any rows.
     */
    public final RoomDatabase database;
    public final DeleteByCarIdAndSsoidStatement deleteByCarIdAndSsoidStatement;
    public final DeleteByCarIdStatement deleteByCarIdStatement;
    public final DeleteByCompanyAndSsoidStatement deleteByCompanyAndSsoidStatement;
    public final DeleteBySsoidStatement deleteBySsoidStatement;
    /**
     * Serves both insertCarInfo and insertCarInfoList, so both paths bind columns the same way.
     */
    public final InsertCarInfoStatement insertStatement;

    /**
     * The holders only keep the database here; Room compiles each SQL statement on its first
     * acquire, not in this constructor.
     */
    public CarInfoDaoImpl(RoomDatabase helper) {
        this.database = helper;
        this.insertStatement = new InsertCarInfoStatement(helper);
        this.deleteByCarIdAndSsoidStatement = new DeleteByCarIdAndSsoidStatement(helper);
        this.deleteByCarIdStatement = new DeleteByCarIdStatement(helper);
        this.deleteByCompanyAndSsoidStatement = new DeleteByCompanyAndSsoidStatement(helper);
        this.deleteBySsoidStatement = new DeleteBySsoidStatement(helper);
    }

    /**
     * Maps one CarInfoDbBean onto the 22 placeholders of the insert query; EntityInsertionAdapter
     * calls bind for each entity before executing the statement.
     */
    public final class InsertCarInfoStatement extends EntityInsertionAdapter {
        public InsertCarInfoStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // The column order here fixes the 1-based indexes used in bind, so adding or
            // reordering a column means changing this list, the placeholder count and every bind
            // index together.
            return "INSERT OR REPLACE INTO `CarInfo` (`carId`,`companyId`,`ssoid`,`name`,`typeName`,`image`,`powerType`,`typeCode`,`license`,`vin`,`engineNumber`,`tankCapacity`,`bluetoothName`,`controlType`,`feature`,`isCurrentCar`,`isSupport`,`openId`,`extension`,`associatedCarId`,`instructionList`,`code2MessageList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object object) {
            // The object must be a CarInfoDbBean; anything else fails this cast with
            // ClassCastException.
            CarInfoDbBean carInfoDbBean = (CarInfoDbBean) object;
            // Each nullable text column gets bindNull when the bean field is null, so the column
            // holds SQL NULL; getCarInfoList maps NULL back to a null field.
            if (carInfoDbBean.carId == null) {
                supportSQLiteStatement.bindNull(1);
            } else {
                supportSQLiteStatement.bindString(1, carInfoDbBean.carId);
            }
            if (carInfoDbBean.companyId == null) {
                supportSQLiteStatement.bindNull(2);
            } else {
                supportSQLiteStatement.bindString(2, carInfoDbBean.companyId);
            }
            if (carInfoDbBean.ssoid == null) {
                supportSQLiteStatement.bindNull(3);
            } else {
                supportSQLiteStatement.bindString(3, carInfoDbBean.ssoid);
            }
            if (carInfoDbBean.name == null) {
                supportSQLiteStatement.bindNull(4);
            } else {
                supportSQLiteStatement.bindString(4, carInfoDbBean.name);
            }
            if (carInfoDbBean.typeName == null) {
                supportSQLiteStatement.bindNull(5);
            } else {
                supportSQLiteStatement.bindString(5, carInfoDbBean.typeName);
            }
            if (carInfoDbBean.image == null) {
                supportSQLiteStatement.bindNull(6);
            } else {
                supportSQLiteStatement.bindString(6, carInfoDbBean.image);
            }
            if (carInfoDbBean.powerType == null) {
                supportSQLiteStatement.bindNull(7);
            } else {
                supportSQLiteStatement.bindString(7, carInfoDbBean.powerType);
            }
            if (carInfoDbBean.getTypeCode() == null) {
                supportSQLiteStatement.bindNull(8);
            } else {
                supportSQLiteStatement.bindString(8, carInfoDbBean.getTypeCode());
            }
            if (carInfoDbBean.getLicense() == null) {
                supportSQLiteStatement.bindNull(9);
            } else {
                supportSQLiteStatement.bindString(9, carInfoDbBean.getLicense());
            }
            if (carInfoDbBean.getVin() == null) {
                supportSQLiteStatement.bindNull(10);
            } else {
                supportSQLiteStatement.bindString(10, carInfoDbBean.getVin());
            }
            if (carInfoDbBean.getEngineNumber() == null) {
                supportSQLiteStatement.bindNull(11);
            } else {
                supportSQLiteStatement.bindString(11, carInfoDbBean.getEngineNumber());
            }
            if (carInfoDbBean.getTankCapacity() == null) {
                supportSQLiteStatement.bindNull(12);
            } else {
                supportSQLiteStatement.bindString(12, carInfoDbBean.getTankCapacity());
            }
            if (carInfoDbBean.getBluetoothName() == null) {
                supportSQLiteStatement.bindNull(13);
            } else {
                supportSQLiteStatement.bindString(13, carInfoDbBean.getBluetoothName());
            }
            if (carInfoDbBean.getControlType() == null) {
                supportSQLiteStatement.bindNull(14);
            } else {
                supportSQLiteStatement.bindString(14, carInfoDbBean.getControlType());
            }
            // feature, isCurrentCar and isSupport are always bound as integers with no null
            // branch, which is why getCarInfoList reads them without isNull checks.
            supportSQLiteStatement.bindLong(15, (long) carInfoDbBean.getFeature());
            // Booleans are stored as 1 or 0; on read, any nonzero value becomes true.
            supportSQLiteStatement.bindLong(16, carInfoDbBean.isCurrentCar() ? 1 : 0);
            supportSQLiteStatement.bindLong(17, carInfoDbBean.isSupport() ? 1 : 0);
            if (carInfoDbBean.getOpenId() == null) {
                supportSQLiteStatement.bindNull(18);
            } else {
                supportSQLiteStatement.bindString(18, carInfoDbBean.getOpenId());
            }
            if (carInfoDbBean.getExtension() == null) {
                supportSQLiteStatement.bindNull(19);
            } else {
                supportSQLiteStatement.bindString(19, carInfoDbBean.getExtension());
            }
            if (carInfoDbBean.getAssociatedCarId() == null) {
                supportSQLiteStatement.bindNull(20);
            } else {
                supportSQLiteStatement.bindString(20, carInfoDbBean.getAssociatedCarId());
            }
            // A new Gson writes the list as JSON text, for example an empty list becomes "[]";
            // getCarInfoList parses this column back with the matching converter type.
            String instructionJson = new Gson().toJson(carInfoDbBean.getInstructionList());
            if (instructionJson == null) {
                supportSQLiteStatement.bindNull(21);
            } else {
                supportSQLiteStatement.bindString(21, instructionJson);
            }
            // Same encoding as the instruction list, stored in the last column, index 22.
            String code2MessageJson = new Gson().toJson(carInfoDbBean.getCode2MessageList());
            if (code2MessageJson == null) {
                supportSQLiteStatement.bindNull(22);
            } else {
                supportSQLiteStatement.bindString(22, code2MessageJson);
            }
        }
    }

    /**
     * SharedSQLiteStatement reuses one compiled statement across calls, so every acquire must be
     * paired with a release, which the delete methods do in finally.
     */
    public static final class DeleteByCarIdAndSsoidStatement extends SharedSQLiteStatement {
        public DeleteByCarIdAndSsoidStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM CarInfo WHERE (carId = ? and ssoid = ?)";
        }
    }

    /**
     * Matches on carId alone, so rows for every ssoid and every controlType are removed.
     */
    public static final class DeleteByCarIdStatement extends SharedSQLiteStatement {
        public DeleteByCarIdStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM CarInfo WHERE carId = ?";
        }
    }

    public static final class DeleteByCompanyAndSsoidStatement extends SharedSQLiteStatement {
        public DeleteByCompanyAndSsoidStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // Rows for this company and ssoid whose controlType is anything else, or NULL, stay in
            // place, since NULL never matches IN.
            return "DELETE FROM CarInfo WHERE (companyId = ? and ssoid = ? and controlType in ('local', 'cloud'))";
        }
    }

    public static final class DeleteBySsoidStatement extends SharedSQLiteStatement {
        public DeleteBySsoidStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // Only local and cloud rows for the ssoid are removed; rows with any other or a NULL
            // controlType stay.
            return "DELETE FROM CarInfo WHERE ssoid = ? and controlType in ('local', 'cloud')";
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public void insertCarInfoList(List<CarInfoDbBean> list) {
        // The whole list is written under one beginTransaction()/endTransaction() pair, so an exception on any element skips
        // setTransactionSuccessful() for the entire batch.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insert(list) binds and executes each element in order through one acquired
            // statement; an empty list writes nothing but still marks the transaction successful.
            this.insertStatement.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public int deleteCarInfoByCompanyID(String companyId, String ssoid) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before beginTransaction; companyId fills index 1 and
        // ssoid index 2, in the same order as the WHERE clause.
        SupportSQLiteStatement acquire = this.deleteByCompanyAndSsoidStatement.acquire();
        // A null argument is bound as NULL, and because "= NULL" is never true in SQL the delete
        // then matches no rows and returns 0.
        if (companyId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, companyId);
        }
        if (ssoid == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, ssoid);
        }
        this.database.beginTransaction();
        try {
            // Returns the number of rows deleted. setTransactionSuccessful() is skipped when the statement throws, while
            // endTransaction() and handing acquire back to release() run on every path.
            int rows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return rows;
        } finally {
            this.database.endTransaction();
            this.deleteByCompanyAndSsoidStatement.release(acquire);
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public int deleteCarInfoByCarId(String carId) {
        this.database.assertNotSuspendingTransaction();
        // carId is bound to the single placeholder; as above, a null carId matches no rows and
        // gives 0.
        SupportSQLiteStatement acquire = this.deleteByCarIdStatement.acquire();
        if (carId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, carId);
        }
        this.database.beginTransaction();
        try {
            int rows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return rows;
        } finally {
            this.database.endTransaction();
            this.deleteByCarIdStatement.release(acquire);
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public void insertCarInfo(CarInfoDbBean carInfoDbBean) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // acquire is handed back in its own inner finally, before setTransactionSuccessful(), so it is returned even
            // when binding or execution fails.
            SupportSQLiteStatement acquire = this.insertStatement.acquire();
            try {
                // bind fills all 22 values; the row id returned by executeInsert is not used, so
                // callers learn nothing about which row was written.
                this.insertStatement.bind(acquire, carInfoDbBean);
                acquire.executeInsert();
            } finally {
                this.insertStatement.release(acquire);
            }
            // Reached only when bind and executeInsert both return normally; if either throws, the
            // transaction ends without being marked successful and nothing is committed.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public List<CarInfoDbBean> getCarInfoList() {
        // A pooled query with zero bind arguments; it goes back to the pool through release() in
        // the finally block, after the cursor is closed.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM CarInfo", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, roomQuery, false, null);
        ArrayList<CarInfoDbBean> arrayList;
        try {
            // Column indexes are looked up once by name before the loop; getColumnIndexOrThrow
            // throws when a column is missing, so such a schema fails before any row is read.
            int carIdIndex = CursorUtil.getColumnIndexOrThrow(query, "carId");
            int companyIdIndex = CursorUtil.getColumnIndexOrThrow(query, "companyId");
            int ssoidIndex = CursorUtil.getColumnIndexOrThrow(query, "ssoid");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(query, "name");
            int typeNameIndex = CursorUtil.getColumnIndexOrThrow(query, "typeName");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(query, "image");
            int powerTypeIndex = CursorUtil.getColumnIndexOrThrow(query, "powerType");
            int typeCodeIndex = CursorUtil.getColumnIndexOrThrow(query, "typeCode");
            int licenseIndex = CursorUtil.getColumnIndexOrThrow(query, "license");
            int vinIndex = CursorUtil.getColumnIndexOrThrow(query, "vin");
            int engineNumberIndex = CursorUtil.getColumnIndexOrThrow(query, "engineNumber");
            int tankCapacityIndex = CursorUtil.getColumnIndexOrThrow(query, "tankCapacity");
            int bluetoothNameIndex = CursorUtil.getColumnIndexOrThrow(query, "bluetoothName");
            int controlTypeIndex = CursorUtil.getColumnIndexOrThrow(query, "controlType");
            int featureIndex = CursorUtil.getColumnIndexOrThrow(query, "feature");
            int isCurrentCarIndex = CursorUtil.getColumnIndexOrThrow(query, "isCurrentCar");
            int isSupportIndex = CursorUtil.getColumnIndexOrThrow(query, "isSupport");
            int openIdIndex = CursorUtil.getColumnIndexOrThrow(query, "openId");
            int extensionIndex = CursorUtil.getColumnIndexOrThrow(query, "extension");
            int associatedCarIdIndex = CursorUtil.getColumnIndexOrThrow(query, "associatedCarId");
            int instructionListIndex = CursorUtil.getColumnIndexOrThrow(query, "instructionList");
            int code2MessageListIndex = CursorUtil.getColumnIndexOrThrow(query, "code2MessageList");
            // Sized to the row count up front; with no rows the loop is skipped and an empty list
            // is returned.
            arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                CarInfoDbBean carInfoDbBean = new CarInfoDbBean();
                if (query.isNull(carIdIndex)) {
                    carInfoDbBean.carId = null;
                } else {
                    carInfoDbBean.carId = query.getString(carIdIndex);
                }
                if (query.isNull(companyIdIndex)) {
                    carInfoDbBean.companyId = null;
                } else {
                    carInfoDbBean.companyId = query.getString(companyIdIndex);
                }
                if (query.isNull(ssoidIndex)) {
                    carInfoDbBean.ssoid = null;
                } else {
                    carInfoDbBean.ssoid = query.getString(ssoidIndex);
                }
                if (query.isNull(nameIndex)) {
                    carInfoDbBean.name = null;
                } else {
                    carInfoDbBean.name = query.getString(nameIndex);
                }
                if (query.isNull(typeNameIndex)) {
                    carInfoDbBean.typeName = null;
                } else {
                    carInfoDbBean.typeName = query.getString(typeNameIndex);
                }
                if (query.isNull(imageIndex)) {
                    carInfoDbBean.image = null;
                } else {
                    carInfoDbBean.image = query.getString(imageIndex);
                }
                if (query.isNull(powerTypeIndex)) {
                    carInfoDbBean.powerType = null;
                } else {
                    carInfoDbBean.powerType = query.getString(powerTypeIndex);
                }
                // From here the bean is filled through setters rather than fields, but with the
                // same rule: a NULL column gives null.
                carInfoDbBean.setTypeCode(query.isNull(typeCodeIndex) ? null : query.getString(typeCodeIndex));
                carInfoDbBean.setLicense(query.isNull(licenseIndex) ? null : query.getString(licenseIndex));
                carInfoDbBean.setVin(query.isNull(vinIndex) ? null : query.getString(vinIndex));
                carInfoDbBean.setEngineNumber(query.isNull(engineNumberIndex) ? null : query.getString(engineNumberIndex));
                carInfoDbBean.setTankCapacity(query.isNull(tankCapacityIndex) ? null : query.getString(tankCapacityIndex));
                carInfoDbBean.setBluetoothName(query.isNull(bluetoothNameIndex) ? null : query.getString(bluetoothNameIndex));
                carInfoDbBean.setControlType(query.isNull(controlTypeIndex) ? null : query.getString(controlTypeIndex));
                carInfoDbBean.setFeature(query.getInt(featureIndex));
                boolean currentCar;
                // Any nonzero value counts as true, for example a stored 1 gives true and 0 gives
                // false, matching how bind writes it.
                if (query.getInt(isCurrentCarIndex) != 0) {
                    currentCar = true;
                } else {
                    currentCar = false;
                }
                carInfoDbBean.setCurrentCar(currentCar);
                carInfoDbBean.setSupport(query.getInt(isSupportIndex) != 0);
                carInfoDbBean.setOpenId(query.isNull(openIdIndex) ? null : query.getString(openIdIndex));
                carInfoDbBean.setExtension(query.isNull(extensionIndex) ? null : query.getString(extensionIndex));
                carInfoDbBean.setAssociatedCarId(query.isNull(associatedCarIdIndex) ? null : query.getString(associatedCarIdIndex));
                // A NULL column becomes a null string here, which the next check treats the same
                // as empty text.
                String instructionJson = query.isNull(instructionListIndex) ? null : query.getString(instructionListIndex);
                List instructionList;
                // Null or empty text, for example a NULL column or "", logs a line and yields
                // Kotlin's read-only EmptyList instead of calling Gson; any other text is parsed
                // with the generic list type from InstructionConverterRevertInstructionType, and
                // malformed JSON makes Gson throw.
                if (instructionJson != null && instructionJson.length() != 0) {
                    instructionList = (List) new Gson()
                            .fromJson(instructionJson, new InstructionConverterRevertInstructionType().getType());
                } else {
                    LogUtils2.log("InstructionConverter", "jsonStr is null or empty");
                    instructionList = EmptyList.INSTANCE;
                }
                carInfoDbBean.setInstructionList(instructionList);
                String code2MessageJson = query.isNull(code2MessageListIndex) ? null : query.getString(code2MessageListIndex);
                List code2MessageList;
                // Same rule for the code-to-message column, parsed with the type from
                // Code2MessageConverterRevertCode2MessageType; null or empty text gives EmptyList.
                if (code2MessageJson != null && code2MessageJson.length() != 0) {
                    code2MessageList = (List) new Gson()
                            .fromJson(code2MessageJson, new Code2MessageConverterRevertCode2MessageType().getType());
                } else {
                    LogUtils2.log("Code2MessageConverter", "jsonStr is null or empty");
                    code2MessageList = EmptyList.INSTANCE;
                }
                carInfoDbBean.setCode2MessageList(code2MessageList);
                arrayList.add(carInfoDbBean);
            }
        } finally {
            // Runs even when a column lookup or JSON parse throws; the exception then propagates
            // and no partial list is returned.
            query.close();
            roomQuery.release();
        }
        return arrayList;
    }

    @Override // carcontrol.dao.CarInfoDao
    public int deleteCarInfoByCarId(String carId, String ssoid) {
        this.database.assertNotSuspendingTransaction();
        // carId fills index 1 and ssoid index 2; a null in either matches no rows, so the result
        // is 0.
        SupportSQLiteStatement acquire = this.deleteByCarIdAndSsoidStatement.acquire();
        if (carId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, carId);
        }
        if (ssoid == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, ssoid);
        }
        this.database.beginTransaction();
        try {
            int rows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return rows;
        } finally {
            this.database.endTransaction();
            this.deleteByCarIdAndSsoidStatement.release(acquire);
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public int deleteCarInfo(String ssoid) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteBySsoidStatement.acquire();
        if (ssoid == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, ssoid);
        }
        this.database.beginTransaction();
        try {
            // The count of deleted rows is returned only after setTransactionSuccessful; if the
            // statement throws, endTransaction and release still run and no count is returned.
            int rows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return rows;
        } finally {
            this.database.endTransaction();
            this.deleteBySsoidStatement.release(acquire);
        }
    }
}
