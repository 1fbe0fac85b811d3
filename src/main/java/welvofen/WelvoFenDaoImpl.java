package welvofen;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;

import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean;

import java.util.ArrayList;
import java.util.List;

import filelock.b_2;
import filelock.c_2;

import v0.g_2;

/**
 * Holds one insert adapter and one delete query per filter column, all built on the database
 * passed to the constructor.
 */
public final class WelvoFenDaoImpl implements WelvoFenDao {
    public final RoomDatabase __db;
    public final WelvoFenInsertAdapter __insertAdapterOfWelvoFenDbBean;
    public final DeleteByCarIdQuery __preparedStmtOfDeleteByCarId;
    public final DeleteByCompanyIdQuery __preparedStmtOfDeleteByCompanyId;
    public final DeleteByPackageNameQuery __preparedStmtOfDeleteByPackageName;

    public WelvoFenDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertAdapterOfWelvoFenDbBean = new WelvoFenInsertAdapter(roomDatabase);
        this.__preparedStmtOfDeleteByCompanyId = new DeleteByCompanyIdQuery(roomDatabase);
        this.__preparedStmtOfDeleteByCarId = new DeleteByCarIdQuery(roomDatabase);
        this.__preparedStmtOfDeleteByPackageName = new DeleteByPackageNameQuery(roomDatabase);
    }

    @Override 
    public long insert(WelvoFenDbBean welvoFenDbBean) {
        // h() and m() run outside the try, so if either throws, r() in the finally is never
        // reached.
        this.__db.h();
        this.__db.m();
        try {
            WelvoFenInsertAdapter welvoFenInsertAdapter = this.__insertAdapterOfWelvoFenDbBean;
            g_2 statement = welvoFenInsertAdapter.a();
            try {
                // Bind and execute share one try, so c() gets the statement back whether they
                // succeed or throw.
                welvoFenInsertAdapter.d(statement, welvoFenDbBean);
                // Read before c(), which is the last use of the statement on the success path.
                long rowId = statement.y0();
                welvoFenInsertAdapter.c(statement);
                // s() is reached only when binding and execution did not throw; r() below runs on
                // every path once the try is entered.
                this.__db.s();
                return rowId;
            } catch (Throwable th) {
                welvoFenInsertAdapter.c(statement);
                throw th;
            }
        } finally {
            // Runs after s() on success and after the rethrow on failure.
            this.__db.r();
        }
    }

    @Override 
    public int deleteByCompanyId(String str) {
        this.__db.h();
        // The statement is taken and bound before m() and outside the try, so a failure here skips
        // both r() and c().
        g_2 statement = this.__preparedStmtOfDeleteByCompanyId.a();
        // A null id takes the separate F() binding. If that leaves the parameter as SQL NULL,
        // `company_id = ?` matches no row and the result is 0.
        if (str == null) {
            statement.F(1);
        } else {
            statement.w(1, str);
        }
        this.__db.m();
        try {
            // Returned unchanged as the number of deleted rows. It is 0 when nothing matched.
            int affectedRows = statement.A();
            this.__db.s();
            return affectedRows;
        } finally {
            this.__db.r();
            // c() runs after r() on success and failure alike, so the statement from a() is always
            // passed back.
            this.__preparedStmtOfDeleteByCompanyId.c(statement);
        }
    }

    @Override 
    public int deleteByCarId(String str) {
        this.__db.h();
        // Same order as deleteByCompanyId: take and bind outside the try, then m(), then execute.
        g_2 statement = this.__preparedStmtOfDeleteByCarId.a();
        // A null car id goes through F(), not w().
        if (str == null) {
            statement.F(1);
        } else {
            statement.w(1, str);
        }
        this.__db.m();
        try {
            int affectedRows = statement.A();
            this.__db.s();
            return affectedRows;
        } finally {
            this.__db.r();
            // Always reached once the try is entered.
            this.__preparedStmtOfDeleteByCarId.c(statement);
        }
    }

    @Override 
    public int deleteByPackageName(String str) {
        this.__db.h();
        // Same order as the other deletes. A bind failure skips r() and c().
        g_2 statement = this.__preparedStmtOfDeleteByPackageName.a();
        // A null package name goes through F(), not w().
        if (str == null) {
            statement.F(1);
        } else {
            statement.w(1, str);
        }
        this.__db.m();
        try {
            int affectedRows = statement.A();
            this.__db.s();
            return affectedRows;
        } finally {
            this.__db.r();
            this.__preparedStmtOfDeleteByPackageName.c(statement);
        }
    }

    /**
     * Returns every row. An empty table yields an empty list, never null.
     */
    @Override 
    public List<WelvoFenDbBean> findAll() {
        // No placeholders, so the bind count is 0.
        d0 statement = d0.i(0, "SELECT * FROM WelvoFen");
        this.__db.h();
        // Holds the from_car_control value for the current row only. It is reset at the end of
        // each pass.
        Boolean bool = null;
        Cursor query = c_2.a(this.__db, statement);
        try {
            // Indices are resolved once, before the loop, and reused for every row.
            int carIdIndex = b_2.a(query, "car_id");
            int addressIndex = b_2.a(query, "address");
            int uuidIndex = b_2.a(query, "uuid");
            int carNameIndex = b_2.a(query, "car_name");
            int packageNameIndex = b_2.a(query, "package_name");
            int plateNumIndex = b_2.a(query, "plate_num");
            int unlockModeIndex = b_2.a(query, "unlock_mode");
            int imageUrlIndex = b_2.a(query, "image_url");
            int carModelIndex = b_2.a(query, "car_model");
            int bindKeyTimeIndex = b_2.a(query, "bind_key_time");
            int carColorIndex = b_2.a(query, "car_color");
            int companyIdIndex = b_2.a(query, "company_id");
            int openCardStatusIndex = b_2.a(query, "open_card_status");
            int maskingVinIndex = b_2.a(query, "masking_vin");
            int rssiIndex = b_2.a(query, "rssi");
            int ssoidIndex = b_2.a(query, "ssoid");
            int addToWalletIndex = b_2.a(query, "add_to_wallet");
            int fromCarControlIndex = b_2.a(query, "from_car_control");
            int stateIndex = b_2.a(query, "state");
            // Sized to the row count, so adding rows does not regrow the list.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                WelvoFenDbBean welvoFenDbBean = new WelvoFenDbBean();
                String carId = query.isNull(carIdIndex) ? null : query.getString(carIdIndex);
                welvoFenDbBean.setCarId(carId);
                String address = query.isNull(addressIndex) ? null : query.getString(addressIndex);
                welvoFenDbBean.setAddress(address);
                String uuid = query.isNull(uuidIndex) ? null : query.getString(uuidIndex);
                welvoFenDbBean.setUUID(uuid);
                String carName = query.isNull(carNameIndex) ? null : query.getString(carNameIndex);
                welvoFenDbBean.setCarName(carName);
                String packageName = query.isNull(packageNameIndex) ? null : query.getString(packageNameIndex);
                welvoFenDbBean.setPackageName(packageName);
                String plateNum = query.isNull(plateNumIndex) ? null : query.getString(plateNumIndex);
                welvoFenDbBean.setPlateNum(plateNum);
                // unlock_mode, bind_key_time, open_card_status, rssi and state are read without an
                // isNull check, unlike the nullable columns.
                welvoFenDbBean.setUnlockMode(query.getInt(unlockModeIndex));
                String imageUrl = query.isNull(imageUrlIndex) ? null : query.getString(imageUrlIndex);
                welvoFenDbBean.setImageUrl(imageUrl);
                String carModel = query.isNull(carModelIndex) ? null : query.getString(carModelIndex);
                welvoFenDbBean.setCarModel(carModel);
                welvoFenDbBean.setBindKeyTime(query.getLong(bindKeyTimeIndex));
                String carColor = query.isNull(carColorIndex) ? null : query.getString(carColorIndex);
                welvoFenDbBean.setCarColor(carColor);
                String companyId = query.isNull(companyIdIndex) ? null : query.getString(companyIdIndex);
                welvoFenDbBean.setCompanyId(companyId);
                welvoFenDbBean.setOpenCardStatus(query.getInt(openCardStatusIndex));
                String maskingVin = query.isNull(maskingVinIndex) ? null : query.getString(maskingVinIndex);
                welvoFenDbBean.setMaskingVin(maskingVin);
                welvoFenDbBean.setRssi(query.getInt(rssiIndex));
                String ssoid = query.isNull(ssoidIndex) ? null : query.getString(ssoidIndex);
                welvoFenDbBean.setSsoid(ssoid);
                // Three states: NULL stays null, 0 becomes false, and any other value, such as 1
                // or 2, becomes true.
                Integer addToWallet = query.isNull(addToWalletIndex) ? null : Integer.valueOf(query.getInt(addToWalletIndex));
                welvoFenDbBean.setAddToWallet(addToWallet == null ? null : Boolean.valueOf(addToWallet.intValue() != 0));
                Integer fromCarControl = query.isNull(fromCarControlIndex) ? null : Integer.valueOf(query.getInt(fromCarControlIndex));
                // Assigns only when the column is non-null. Otherwise bool keeps its prior value.
                if (fromCarControl != null) {
                    bool = Boolean.valueOf(fromCarControl.intValue() != 0);
                }
                welvoFenDbBean.setFromCarControl(bool);
                // Nonzero maps to true and 0 to false. There is no null state here.
                boolean state = false;
                if (query.getInt(stateIndex) != 0) {
                    state = true;
                }
                welvoFenDbBean.setState(state);
                arrayList.add(welvoFenDbBean);
                // Without this reset, a row with NULL from_car_control would inherit the previous
                // row's value.
                bool = null;
            }
            return arrayList;
        } finally {
            // The cursor is closed and n() called on every path, including an exception while
            // mapping rows.
            query.close();
            statement.n();
        }
    }

    @Override 
    public List<WelvoFenDbBean> findBySsoid(String str) {
        d0 statement = d0.i(1, "SELECT * FROM WelvoFen WHERE ssoid = ?");
        // If F() binds SQL NULL, `ssoid = ?` matches nothing and an empty list comes back.
        if (str == null) {
            statement.F(1);
        } else {
            statement.w(1, str);
        }
        this.__db.h();
        // Holds from_car_control for one row. It is cleared at the end of each pass.
        Boolean bool = null;
        Cursor query = c_2.a(this.__db, statement);
        try {
            int carIdIndex = b_2.a(query, "car_id");
            int addressIndex = b_2.a(query, "address");
            int uuidIndex = b_2.a(query, "uuid");
            int carNameIndex = b_2.a(query, "car_name");
            int packageNameIndex = b_2.a(query, "package_name");
            int plateNumIndex = b_2.a(query, "plate_num");
            int unlockModeIndex = b_2.a(query, "unlock_mode");
            int imageUrlIndex = b_2.a(query, "image_url");
            int carModelIndex = b_2.a(query, "car_model");
            int bindKeyTimeIndex = b_2.a(query, "bind_key_time");
            int carColorIndex = b_2.a(query, "car_color");
            int companyIdIndex = b_2.a(query, "company_id");
            int openCardStatusIndex = b_2.a(query, "open_card_status");
            int maskingVinIndex = b_2.a(query, "masking_vin");
            int rssiIndex = b_2.a(query, "rssi");
            int ssoidIndex = b_2.a(query, "ssoid");
            int addToWalletIndex = b_2.a(query, "add_to_wallet");
            int fromCarControlIndex = b_2.a(query, "from_car_control");
            int stateIndex = b_2.a(query, "state");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                WelvoFenDbBean welvoFenDbBean = new WelvoFenDbBean();
                String carId = query.isNull(carIdIndex) ? null : query.getString(carIdIndex);
                welvoFenDbBean.setCarId(carId);
                String address = query.isNull(addressIndex) ? null : query.getString(addressIndex);
                welvoFenDbBean.setAddress(address);
                String uuid = query.isNull(uuidIndex) ? null : query.getString(uuidIndex);
                welvoFenDbBean.setUUID(uuid);
                String carName = query.isNull(carNameIndex) ? null : query.getString(carNameIndex);
                welvoFenDbBean.setCarName(carName);
                String packageName = query.isNull(packageNameIndex) ? null : query.getString(packageNameIndex);
                welvoFenDbBean.setPackageName(packageName);
                String plateNum = query.isNull(plateNumIndex) ? null : query.getString(plateNumIndex);
                welvoFenDbBean.setPlateNum(plateNum);
                welvoFenDbBean.setUnlockMode(query.getInt(unlockModeIndex));
                String imageUrl = query.isNull(imageUrlIndex) ? null : query.getString(imageUrlIndex);
                welvoFenDbBean.setImageUrl(imageUrl);
                String carModel = query.isNull(carModelIndex) ? null : query.getString(carModelIndex);
                welvoFenDbBean.setCarModel(carModel);
                welvoFenDbBean.setBindKeyTime(query.getLong(bindKeyTimeIndex));
                String carColor = query.isNull(carColorIndex) ? null : query.getString(carColorIndex);
                welvoFenDbBean.setCarColor(carColor);
                String companyId = query.isNull(companyIdIndex) ? null : query.getString(companyIdIndex);
                welvoFenDbBean.setCompanyId(companyId);
                welvoFenDbBean.setOpenCardStatus(query.getInt(openCardStatusIndex));
                String maskingVin = query.isNull(maskingVinIndex) ? null : query.getString(maskingVinIndex);
                welvoFenDbBean.setMaskingVin(maskingVin);
                welvoFenDbBean.setRssi(query.getInt(rssiIndex));
                String ssoid = query.isNull(ssoidIndex) ? null : query.getString(ssoidIndex);
                welvoFenDbBean.setSsoid(ssoid);
                Integer addToWallet = query.isNull(addToWalletIndex) ? null : Integer.valueOf(query.getInt(addToWalletIndex));
                welvoFenDbBean.setAddToWallet(addToWallet == null ? null : Boolean.valueOf(addToWallet.intValue() != 0));
                Integer fromCarControl = query.isNull(fromCarControlIndex) ? null : Integer.valueOf(query.getInt(fromCarControlIndex));
                if (fromCarControl != null) {
                    bool = Boolean.valueOf(fromCarControl.intValue() != 0);
                }
                welvoFenDbBean.setFromCarControl(bool);
                boolean state = false;
                if (query.getInt(stateIndex) != 0) {
                    state = true;
                }
                welvoFenDbBean.setState(state);
                arrayList.add(welvoFenDbBean);
                // Keeps a NULL from_car_control row from taking the previous row's value.
                bool = null;
            }
            return arrayList;
        } finally {
            // Both run even if mapping throws.
            query.close();
            statement.n();
        }
    }
}
