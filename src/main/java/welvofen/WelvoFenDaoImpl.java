/*
 * Implements WelvoFenDao on a Room database with one insert-or-replace write, three deletes that
 * each match one string column, and two reads that map every WelvoFen column onto WelvoFenDbBean
 * objects. The constructor builds the insert adapter and the three delete statements once against
 * the same database, and each call borrows its statement with acquire() and hands it back with
 * release(). Writes run in their own transaction, marked successful only after execution returns,
 * so a thrown error leaves endTransaction() to roll back. Reads open a cursor through DBUtil.query
 * and, in a finally block, close it and release the query object.
 */
package welvofen;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean;

import java.util.ArrayList;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class WelvoFenDaoImpl implements WelvoFenDao {
    /**
     * The one database every method in this class uses; all four statement helpers below are bound
     * to it as well.
     */
    public final RoomDatabase __db;
    /**
     * Holds the compiled INSERT OR REPLACE; insertOrUpdateWelvoFen() borrows it for a single call
     * at a time through acquire() and release().
     */
    public final WelvoFenInsertAdapter __insertAdapterOfWelvoFenDbBean;
    /**
     * Each of these three holds one compiled single-parameter DELETE and is borrowed and returned
     * once per call of its matching delete method.
     */
    public final DeleteByCarIdQuery __preparedStmtOfDeleteByCarId;
    public final DeleteByCompanyIdQuery __preparedStmtOfDeleteByCompanyId;
    public final DeleteByPackageNameQuery __preparedStmtOfDeleteByPackageName;

    /**
     * Creates every statement helper up front, so each call reuses them instead of building new
     * ones.
     */
    public WelvoFenDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertAdapterOfWelvoFenDbBean = new WelvoFenInsertAdapter(roomDatabase);
        this.__preparedStmtOfDeleteByCompanyId = new DeleteByCompanyIdQuery(roomDatabase);
        this.__preparedStmtOfDeleteByCarId = new DeleteByCarIdQuery(roomDatabase);
        this.__preparedStmtOfDeleteByPackageName = new DeleteByPackageNameQuery(roomDatabase);
    }

    /**
     * Returns the value executeInsert() gives, the row id of the written row; because the
     * adapter's SQL is INSERT OR REPLACE, a bean whose key already exists replaces that row
     * instead of failing.
     */
    @Override 
    public long insertOrUpdateWelvoFen(WelvoFenDbBean welvoFenDbBean) {
        // assertNotSuspendingTransaction() and beginTransaction() run outside the try, so if either throws, endTransaction() in the finally is never
        // reached.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            WelvoFenInsertAdapter welvoFenInsertAdapter = this.__insertAdapterOfWelvoFenDbBean;
            SupportSQLiteStatement statement = welvoFenInsertAdapter.acquire();
            try {
                // Bind and execute share one try, so release() gets the statement back whether they
                // succeed or throw.
                welvoFenInsertAdapter.bind(statement, welvoFenDbBean);
                // Read before release(), which is the last use of the statement on the success path.
                long rowId = statement.executeInsert();
                welvoFenInsertAdapter.release(statement);
                // setTransactionSuccessful() is reached only when binding and execution did not throw; endTransaction() below runs on
                // every path once the try is entered.
                this.__db.setTransactionSuccessful();
                return rowId;
            } catch (Throwable th) {
                // On any failure the statement goes back to the adapter and the same Throwable is
                // rethrown, so setTransactionSuccessful() is skipped and endTransaction() in the
                // outer finally rolls the insert back.
                welvoFenInsertAdapter.release(statement);
                throw th;
            }
        } finally {
            // Runs after setTransactionSuccessful() on success and after the rethrow on failure.
            this.__db.endTransaction();
        }
    }

    /**
     * Removes every row whose company_id equals str and returns the count from
     * executeUpdateDelete(); for example, two stored rows with company id "c1" and a call with
     * "c1" return 2, and an id that matches nothing returns 0.
     */
    @Override 
    public int deleteWelvoFenWithCompanyId(String str) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken and bound before beginTransaction() and outside the try, so a failure here skips
        // both endTransaction() and release().
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByCompanyId.acquire();
        // A null id takes the separate bindNull() binding. If that leaves the parameter as SQL NULL,
        // `company_id = ?` matches no row and the result is 0.
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        // The transaction covers only the execution; binding happened before it opened.
        this.__db.beginTransaction();
        try {
            int affectedRows = statement.executeUpdateDelete();
            // Marked successful only if the delete did not throw, so endTransaction() commits here
            // and rolls back otherwise.
            this.__db.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.__db.endTransaction();
            // release() runs after endTransaction() on success and failure alike, so the statement from acquire() is always
            // passed back.
            this.__preparedStmtOfDeleteByCompanyId.release(statement);
        }
    }

    /**
     * Removes every row whose car_id equals str and returns how many were deleted; 0 means no row
     * had that car id.
     */
    @Override 
    public int deleteWelvoFenWithCarId(String str) {
        this.__db.assertNotSuspendingTransaction();
        // Same order as deleteByCompanyId: take and bind outside the try, then beginTransaction(), then execute.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByCarId.acquire();
        // A null car id goes through bindNull(), not bindString().
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        this.__db.beginTransaction();
        try {
            int affectedRows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByCarId.release(statement);
        }
    }

    /**
     * Removes every row whose package_name equals str and returns the deleted-row count, so
     * several rows sharing one package name all go in a single call.
     */
    @Override 
    public int deleteWelvoFenByPackageName(String str) {
        this.__db.assertNotSuspendingTransaction();
        // Same order as the other deletes. A bind failure skips endTransaction() and release().
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByPackageName.acquire();
        // A null package name goes through bindNull(), not bindString().
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        this.__db.beginTransaction();
        try {
            int affectedRows = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByPackageName.release(statement);
        }
    }

    /**
     * Reads every WelvoFen row in cursor order, one new bean per row; an empty table gives an
     * empty list rather than null.
     */
    @Override 
    public List<WelvoFenDbBean> getWelvoFenDbBeanList() {
        // The 0 is the bind-argument count, matching the SQL's lack of placeholders; this pooled
        // query object is handed back through statement.release() in the finally.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM WelvoFen", 0);
        this.__db.assertNotSuspendingTransaction();
        // Holds the converted from_car_control value of the row being mapped; see the reset at the
        // end of the loop.
        Boolean bool = null;
        Cursor query = DBUtil.query(this.__db, statement, false, null);
        try {
            // Column positions are looked up once by name before the loop rather than per row;
            // getColumnIndexOrThrow() throws if the cursor lacks the column, and because that
            // happens inside the try the cursor is still closed.
            int carIdIndex = CursorUtil.getColumnIndexOrThrow(query, "car_id");
            int addressIndex = CursorUtil.getColumnIndexOrThrow(query, "address");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(query, "uuid");
            int carNameIndex = CursorUtil.getColumnIndexOrThrow(query, "car_name");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int plateNumIndex = CursorUtil.getColumnIndexOrThrow(query, "plate_num");
            int unlockModeIndex = CursorUtil.getColumnIndexOrThrow(query, "unlock_mode");
            int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "image_url");
            int carModelIndex = CursorUtil.getColumnIndexOrThrow(query, "car_model");
            int bindKeyTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "bind_key_time");
            int carColorIndex = CursorUtil.getColumnIndexOrThrow(query, "car_color");
            int companyIdIndex = CursorUtil.getColumnIndexOrThrow(query, "company_id");
            int openCardStatusIndex = CursorUtil.getColumnIndexOrThrow(query, "open_card_status");
            int maskingVinIndex = CursorUtil.getColumnIndexOrThrow(query, "masking_vin");
            int rssiIndex = CursorUtil.getColumnIndexOrThrow(query, "rssi");
            int ssoidIndex = CursorUtil.getColumnIndexOrThrow(query, "ssoid");
            int addToWalletIndex = CursorUtil.getColumnIndexOrThrow(query, "add_to_wallet");
            int fromCarControlIndex = CursorUtil.getColumnIndexOrThrow(query, "from_car_control");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(query, "state");
            // Sized to the cursor's row count so the list does not grow while rows are added.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                WelvoFenDbBean welvoFenDbBean = new WelvoFenDbBean();
                // Each text column keeps SQL NULL as Java null by checking isNull() before
                // getString().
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
                // unlock_mode, bind_key_time, open_card_status and rssi have no isNull() check, so
                // a NULL stored there reaches the bean as whatever getInt() or getLong() returns
                // for NULL.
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
                // add_to_wallet is read as three states: NULL gives null, 0 gives false, and any
                // other integer, such as 1 or 5, gives true.
                Integer addToWallet = query.isNull(addToWalletIndex) ? null : Integer.valueOf(query.getInt(addToWalletIndex));
                welvoFenDbBean.setAddToWallet(addToWallet == null ? null : Boolean.valueOf(addToWallet.intValue() != 0));
                // from_car_control uses the same three-state mapping, but through bool, which
                // stays null when the column is NULL.
                Integer fromCarControl = query.isNull(fromCarControlIndex) ? null : Integer.valueOf(query.getInt(fromCarControlIndex));
                if (fromCarControl != null) {
                    bool = Boolean.valueOf(fromCarControl.intValue() != 0);
                }
                welvoFenDbBean.setFromCarControl(bool);
                // state is a primitive boolean with no NULL branch: nonzero reads as true, 0 as
                // false.
                boolean state = false;
                if (query.getInt(stateIndex) != 0) {
                    state = true;
                }
                welvoFenDbBean.setState(state);
                arrayList.add(welvoFenDbBean);
                // Clearing bool here keeps one row's from_car_control from carrying into the next;
                // without it, a row with 1 followed by a row with NULL would give the second row
                // true instead of null.
                bool = null;
            }
            return arrayList;
        } finally {
            // The cursor is closed and release() called on every path, including an exception while
            // mapping rows.
            query.close();
            statement.release();
        }
    }

    /**
     * Same column mapping as getWelvoFenDbBeanList, limited to rows whose ssoid equals str; an
     * ssoid with no rows gives an empty list.
     */
    @Override 
    public List<WelvoFenDbBean> getWelvoFenDbBeanListBySsoid(String str) {
        // The 1 is the bind-argument count for the single ssoid placeholder, which is filled at
        // index 1 below.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM WelvoFen WHERE ssoid = ?", 1);
        // If bindNull() binds SQL NULL, `ssoid = ?` matches nothing and an empty list comes back.
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        // Same role as in getWelvoFenDbBeanList: holds this row's from_car_control and is reset
        // after every row.
        Boolean bool = null;
        Cursor query = DBUtil.query(this.__db, statement, false, null);
        try {
            // Indices are resolved by name once per call, inside the try, so a missing column
            // still closes the cursor.
            int carIdIndex = CursorUtil.getColumnIndexOrThrow(query, "car_id");
            int addressIndex = CursorUtil.getColumnIndexOrThrow(query, "address");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(query, "uuid");
            int carNameIndex = CursorUtil.getColumnIndexOrThrow(query, "car_name");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int plateNumIndex = CursorUtil.getColumnIndexOrThrow(query, "plate_num");
            int unlockModeIndex = CursorUtil.getColumnIndexOrThrow(query, "unlock_mode");
            int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(query, "image_url");
            int carModelIndex = CursorUtil.getColumnIndexOrThrow(query, "car_model");
            int bindKeyTimeIndex = CursorUtil.getColumnIndexOrThrow(query, "bind_key_time");
            int carColorIndex = CursorUtil.getColumnIndexOrThrow(query, "car_color");
            int companyIdIndex = CursorUtil.getColumnIndexOrThrow(query, "company_id");
            int openCardStatusIndex = CursorUtil.getColumnIndexOrThrow(query, "open_card_status");
            int maskingVinIndex = CursorUtil.getColumnIndexOrThrow(query, "masking_vin");
            int rssiIndex = CursorUtil.getColumnIndexOrThrow(query, "rssi");
            int ssoidIndex = CursorUtil.getColumnIndexOrThrow(query, "ssoid");
            int addToWalletIndex = CursorUtil.getColumnIndexOrThrow(query, "add_to_wallet");
            int fromCarControlIndex = CursorUtil.getColumnIndexOrThrow(query, "from_car_control");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(query, "state");
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                WelvoFenDbBean welvoFenDbBean = new WelvoFenDbBean();
                // Same NULL-preserving pattern for text columns as the unfiltered read.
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
                // Booleans are read as in the unfiltered list: NULL gives null, 0 gives false, any
                // nonzero gives true.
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
                // Reset so that a NULL from_car_control in the next row is stored as null, not as
                // this row's value.
                bool = null;
            }
            return arrayList;
        } finally {
            // Closed and released on every path, including a throw while mapping rows.
            query.close();
            statement.release();
        }
    }
}
