package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;
import androidx.room.f0_2;
import androidx.room.o_2;

import com.google.gson.Gson;
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean;
import com.heytap.opluscarlink.commonlayer.database.converter.Code2MessageConverter$revertCode2Message$$inlined$fromJson$1;
import com.heytap.opluscarlink.commonlayer.database.converter.InstructionConverter$revertInstruction$$inlined$fromJson$1;
import com.oplus.carlink.domain.utils.LogUtils2;

import converter.Code2MessageConverter;
import converter.InstructionConverter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

import filelock.b_2;
import filelock.c_2;
import v0.g_2;

/**
 * DAO for the CarInfo table. Every write runs between m() and r(); s() is reached only when the
 * statement finishes without throwing.
 */
public final class CarInfoDaoImpl implements CarInfoDao {
    public final InstructionConverter instructionConverter = new InstructionConverter();
    public final Code2MessageConverter code2MessageConverter = new Code2MessageConverter();
    public final RoomDatabase database;
    public final DeleteByCarIdAndSsoidStatement deleteByCarIdAndSsoidStatement;
    public final DeleteByCarIdStatement deleteByCarIdStatement;
    public final DeleteByCompanyAndSsoidStatement deleteByCompanyAndSsoidStatement;
    public final DeleteBySsoidStatement deleteBySsoidStatement;
    public final InsertCarInfoStatement insertStatement;

    public CarInfoDaoImpl(RoomDatabase helper) {
        this.database = helper;
        this.insertStatement = new InsertCarInfoStatement(helper);
        this.deleteByCarIdAndSsoidStatement = new DeleteByCarIdAndSsoidStatement(helper);
        this.deleteByCarIdStatement = new DeleteByCarIdStatement(helper);
        this.deleteByCompanyAndSsoidStatement = new DeleteByCompanyAndSsoidStatement(helper);
        this.deleteBySsoidStatement = new DeleteBySsoidStatement(helper);
    }

    public final class InsertCarInfoStatement extends o_2 {
        public InsertCarInfoStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String b() {
            // With OR REPLACE, a row that breaks a uniqueness constraint is replaced rather than
            // rejected, so inserting an existing car overwrites all of its columns.
            return "INSERT OR REPLACE INTO `CarInfo` (`carId`,`companyId`,`ssoid`,`name`,`typeName`,`image`,`powerType`,`typeCode`,`license`,`vin`,`engineNumber`,`tankCapacity`,`bluetoothName`,`controlType`,`feature`,`isCurrentCar`,`isSupport`,`openId`,`extension`,`associatedCarId`,`instructionList`,`code2MessageList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public final void d(g_2 supportSQLiteStatement, Object object) {
            CarInfoDbBean carInfoDbBean = (CarInfoDbBean) object;
            if (carInfoDbBean.carId == null) {
                supportSQLiteStatement.F(1);
            } else {
                supportSQLiteStatement.w(1, carInfoDbBean.carId);
            }
            if (carInfoDbBean.companyId == null) {
                supportSQLiteStatement.F(2);
            } else {
                supportSQLiteStatement.w(2, carInfoDbBean.companyId);
            }
            if (carInfoDbBean.ssoid == null) {
                supportSQLiteStatement.F(3);
            } else {
                supportSQLiteStatement.w(3, carInfoDbBean.ssoid);
            }
            if (carInfoDbBean.name == null) {
                supportSQLiteStatement.F(4);
            } else {
                supportSQLiteStatement.w(4, carInfoDbBean.name);
            }
            if (carInfoDbBean.typeName == null) {
                supportSQLiteStatement.F(5);
            } else {
                supportSQLiteStatement.w(5, carInfoDbBean.typeName);
            }
            if (carInfoDbBean.image == null) {
                supportSQLiteStatement.F(6);
            } else {
                supportSQLiteStatement.w(6, carInfoDbBean.image);
            }
            if (carInfoDbBean.powerType == null) {
                supportSQLiteStatement.F(7);
            } else {
                supportSQLiteStatement.w(7, carInfoDbBean.powerType);
            }
            if (carInfoDbBean.getTypeCode() == null) {
                supportSQLiteStatement.F(8);
            } else {
                supportSQLiteStatement.w(8, carInfoDbBean.getTypeCode());
            }
            if (carInfoDbBean.getLicense() == null) {
                supportSQLiteStatement.F(9);
            } else {
                supportSQLiteStatement.w(9, carInfoDbBean.getLicense());
            }
            if (carInfoDbBean.getVin() == null) {
                supportSQLiteStatement.F(10);
            } else {
                supportSQLiteStatement.w(10, carInfoDbBean.getVin());
            }
            if (carInfoDbBean.getEngineNumber() == null) {
                supportSQLiteStatement.F(11);
            } else {
                supportSQLiteStatement.w(11, carInfoDbBean.getEngineNumber());
            }
            if (carInfoDbBean.getTankCapacity() == null) {
                supportSQLiteStatement.F(12);
            } else {
                supportSQLiteStatement.w(12, carInfoDbBean.getTankCapacity());
            }
            if (carInfoDbBean.getBluetoothName() == null) {
                supportSQLiteStatement.F(13);
            } else {
                supportSQLiteStatement.w(13, carInfoDbBean.getBluetoothName());
            }
            if (carInfoDbBean.getControlType() == null) {
                supportSQLiteStatement.F(14);
            } else {
                supportSQLiteStatement.w(14, carInfoDbBean.getControlType());
            }
            // Booleans are stored as 1 or 0; queryAll treats any nonzero value as true.
            supportSQLiteStatement.f0(15, (long) carInfoDbBean.getFeature());
            supportSQLiteStatement.f0(16, carInfoDbBean.isCurrentCar() ? 1 : 0);
            supportSQLiteStatement.f0(17, carInfoDbBean.isSupport() ? 1 : 0);
            if (carInfoDbBean.getOpenId() == null) {
                supportSQLiteStatement.F(18);
            } else {
                supportSQLiteStatement.w(18, carInfoDbBean.getOpenId());
            }
            if (carInfoDbBean.getExtension() == null) {
                supportSQLiteStatement.F(19);
            } else {
                supportSQLiteStatement.w(19, carInfoDbBean.getExtension());
            }
            if (carInfoDbBean.getAssociatedCarId() == null) {
                supportSQLiteStatement.F(20);
            } else {
                supportSQLiteStatement.w(20, carInfoDbBean.getAssociatedCarId());
            }
            // Both lists are stored as JSON text and read back in queryAll with the matching
            // converter's type.
            String instructionJson = new Gson().toJson(carInfoDbBean.getInstructionList());
            if (instructionJson == null) {
                supportSQLiteStatement.F(21);
            } else {
                supportSQLiteStatement.w(21, instructionJson);
            }
            String code2MessageJson = new Gson().toJson(carInfoDbBean.getCode2MessageList());
            if (code2MessageJson == null) {
                supportSQLiteStatement.F(22);
            } else {
                supportSQLiteStatement.w(22, code2MessageJson);
            }
        }
    }

    public static final class DeleteByCarIdAndSsoidStatement extends f0_2 {
        public DeleteByCarIdAndSsoidStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String b() {
            return "DELETE FROM CarInfo WHERE (carId = ? and ssoid = ?)";
        }
    }

    public static final class DeleteByCarIdStatement extends f0_2 {
        public DeleteByCarIdStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String b() {
            return "DELETE FROM CarInfo WHERE carId = ?";
        }
    }

    public static final class DeleteByCompanyAndSsoidStatement extends f0_2 {
        public DeleteByCompanyAndSsoidStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String b() {
            // Only rows whose controlType is 'local' or 'cloud' are removed. Rows with any other
            // controlType stay, and so do rows with a NULL one, since NULL IN (...) is never true.
            return "DELETE FROM CarInfo WHERE (companyId = ? and ssoid = ? and controlType in ('local', 'cloud'))";
        }
    }

    public static final class DeleteBySsoidStatement extends f0_2 {
        public DeleteBySsoidStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String b() {
            // Same controlType filter as above, but it applies to every company for the given
            // ssoid.
            return "DELETE FROM CarInfo WHERE ssoid = ? and controlType in ('local', 'cloud')";
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public void insertAll(List<CarInfoDbBean> list) {
        // The whole list is written under one m()/r() pair, so an exception on any element skips
        // s() for the entire batch.
        this.database.h();
        this.database.m();
        try {
            this.insertStatement.e(list);
            this.database.s();
        } finally {
            this.database.r();
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public int updateCarInfo(String companyId, String ssoid) {
        this.database.h();
        // A null argument is bound as SQL NULL, and companyId = NULL never matches. A null
        // companyId or ssoid therefore deletes nothing and returns 0.
        g_2 acquire = this.deleteByCompanyAndSsoidStatement.a();
        if (companyId == null) {
            acquire.F(1);
        } else {
            acquire.w(1, companyId);
        }
        if (ssoid == null) {
            acquire.F(2);
        } else {
            acquire.w(2, ssoid);
        }
        this.database.m();
        try {
            // Returns the number of rows deleted. s() is skipped when the statement throws, while
            // r() and handing acquire back to c run on every path.
            int rows = acquire.A();
            this.database.s();
            return rows;
        } finally {
            this.database.r();
            this.deleteByCompanyAndSsoidStatement.c(acquire);
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public int deleteByVin(String carId) {
        this.database.h();
        // A null carId is bound as SQL NULL, which matches no row, so the result is 0.
        g_2 acquire = this.deleteByCarIdStatement.a();
        if (carId == null) {
            acquire.F(1);
        } else {
            acquire.w(1, carId);
        }
        this.database.m();
        try {
            int rows = acquire.A();
            this.database.s();
            return rows;
        } finally {
            this.database.r();
            this.deleteByCarIdStatement.c(acquire);
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public void insert(CarInfoDbBean carInfoDbBean) {
        this.database.h();
        this.database.m();
        try {
            // acquire is handed back in its own inner finally, before s(), so it is returned even
            // when binding or execution fails.
            g_2 acquire = this.insertStatement.a();
            try {
                this.insertStatement.d(acquire, carInfoDbBean);
                acquire.y0();
            } finally {
                this.insertStatement.c(acquire);
            }
            this.database.s();
        } finally {
            this.database.r();
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public List<CarInfoDbBean> queryAll() {
        d0 roomQuery = d0.i(0, "SELECT * FROM CarInfo");
        this.database.h();
        Cursor query = c_2.a(this.database, roomQuery);
        ArrayList<CarInfoDbBean> arrayList;
        try {
            // Column indexes are looked up by name once, before the loop, so reading does not
            // depend on the table's column order.
            int carIdIndex = b_2.a(query, "carId");
            int companyIdIndex = b_2.a(query, "companyId");
            int ssoidIndex = b_2.a(query, "ssoid");
            int nameIndex = b_2.a(query, "name");
            int typeNameIndex = b_2.a(query, "typeName");
            int imageIndex = b_2.a(query, "image");
            int powerTypeIndex = b_2.a(query, "powerType");
            int typeCodeIndex = b_2.a(query, "typeCode");
            int licenseIndex = b_2.a(query, "license");
            int vinIndex = b_2.a(query, "vin");
            int engineNumberIndex = b_2.a(query, "engineNumber");
            int tankCapacityIndex = b_2.a(query, "tankCapacity");
            int bluetoothNameIndex = b_2.a(query, "bluetoothName");
            int controlTypeIndex = b_2.a(query, "controlType");
            int featureIndex = b_2.a(query, "feature");
            int isCurrentCarIndex = b_2.a(query, "isCurrentCar");
            int isSupportIndex = b_2.a(query, "isSupport");
            int openIdIndex = b_2.a(query, "openId");
            int extensionIndex = b_2.a(query, "extension");
            int associatedCarIdIndex = b_2.a(query, "associatedCarId");
            int instructionListIndex = b_2.a(query, "instructionList");
            int code2MessageListIndex = b_2.a(query, "code2MessageList");
            // Sized from the row count. An empty table yields an empty list, never null.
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
                carInfoDbBean.setTypeCode(query.isNull(typeCodeIndex) ? null : query.getString(typeCodeIndex));
                carInfoDbBean.setLicense(query.isNull(licenseIndex) ? null : query.getString(licenseIndex));
                carInfoDbBean.setVin(query.isNull(vinIndex) ? null : query.getString(vinIndex));
                carInfoDbBean.setEngineNumber(query.isNull(engineNumberIndex) ? null : query.getString(engineNumberIndex));
                carInfoDbBean.setTankCapacity(query.isNull(tankCapacityIndex) ? null : query.getString(tankCapacityIndex));
                carInfoDbBean.setBluetoothName(query.isNull(bluetoothNameIndex) ? null : query.getString(bluetoothNameIndex));
                carInfoDbBean.setControlType(query.isNull(controlTypeIndex) ? null : query.getString(controlTypeIndex));
                // feature is read with getInt, while insert binds it as a long.
                carInfoDbBean.setFeature(query.getInt(featureIndex));
                boolean currentCar;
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
                String instructionJson = query.isNull(instructionListIndex) ? null : query.getString(instructionListIndex);
                List instructionList;
                // SQL NULL and an empty string both become an empty list, with a log line, instead
                // of being passed to Gson.
                if (instructionJson != null && instructionJson.length() != 0) {
                    instructionList = (List) new Gson()
                            .fromJson(instructionJson, new InstructionConverter$revertInstruction$$inlined$fromJson$1().getType());
                } else {
                    LogUtils2.log("InstructionConverter", "jsonStr is null or empty");
                    instructionList = EmptyList.INSTANCE;
                }
                carInfoDbBean.setInstructionList(instructionList);
                String code2MessageJson = query.isNull(code2MessageListIndex) ? null : query.getString(code2MessageListIndex);
                List code2MessageList;
                if (code2MessageJson != null && code2MessageJson.length() != 0) {
                    code2MessageList = (List) new Gson()
                            .fromJson(code2MessageJson, new Code2MessageConverter$revertCode2Message$$inlined$fromJson$1().getType());
                } else {
                    LogUtils2.log("Code2MessageConverter", "jsonStr is null or empty");
                    code2MessageList = EmptyList.INSTANCE;
                }
                carInfoDbBean.setCode2MessageList(code2MessageList);
                arrayList.add(carInfoDbBean);
            }
        } finally {
            // Both are released in finally, so an exception while mapping a row still closes the
            // cursor.
            query.close();
            roomQuery.n();
        }
        return arrayList;
    }

    @Override // carcontrol.dao.CarInfoDao
    public int deleteCarInfo(String carId, String ssoid) {
        this.database.h();
        // A null carId or ssoid is bound as SQL NULL, which matches no row, so the call returns 0.
        g_2 acquire = this.deleteByCarIdAndSsoidStatement.a();
        if (carId == null) {
            acquire.F(1);
        } else {
            acquire.w(1, carId);
        }
        if (ssoid == null) {
            acquire.F(2);
        } else {
            acquire.w(2, ssoid);
        }
        this.database.m();
        try {
            int rows = acquire.A();
            this.database.s();
            return rows;
        } finally {
            this.database.r();
            this.deleteByCarIdAndSsoidStatement.c(acquire);
        }
    }

    @Override // carcontrol.dao.CarInfoDao
    public int countByVin(String ssoid) {
        this.database.h();
        // Deletes every 'local' or 'cloud' row for this ssoid and returns how many rows were
        // removed; a null ssoid removes none.
        g_2 acquire = this.deleteBySsoidStatement.a();
        if (ssoid == null) {
            acquire.F(1);
        } else {
            acquire.w(1, ssoid);
        }
        this.database.m();
        try {
            int rows = acquire.A();
            this.database.s();
            return rows;
        } finally {
            this.database.r();
            this.deleteBySsoidStatement.c(acquire);
        }
    }
}
