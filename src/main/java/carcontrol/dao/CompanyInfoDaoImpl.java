/*
 * Reads, replaces and clears rows of the CompanyInfo table in a Room database, mapping each row to
 * and from a CompanyInfoDbBean. The writes go through the two helpers built in the constructor:
 * CompanyInfoInsertionAdapter binds each bean into an INSERT OR REPLACE, and
 * CompanyInfoDeleteAllStatement holds the table-wide DELETE. The three readers each build their
 * own pooled query and repeat the same column-to-field mapping. Every method calls
 * assertNotSuspendingTransaction before it touches the database. Every query, cursor, statement or
 * transaction it opens is released or ended in a finally block, so an exception does not leave
 * them open.
 */
package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean;

import java.util.ArrayList;
import java.util.List;

public final class CompanyInfoDaoImpl implements CompanyInfoDao {
    /**
     * Shared by all methods for queries and transactions. Both helpers below are built on this
     * same database, so their statements run inside the transactions opened here.
     */
    public final RoomDatabase db;
    public final CompanyInfoInsertionAdapter insertionAdapter;
    public final CompanyInfoDeleteAllStatement deleteAllStatement;

    public CompanyInfoDaoImpl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapter = new CompanyInfoInsertionAdapter(roomDatabase);
        this.deleteAllStatement = new CompanyInfoDeleteAllStatement(roomDatabase);
    }

    @Override
    public final List<CompanyInfoDbBean> getCompanyInfoList() {
        // Takes a pooled query object with zero bind arguments. It goes back to the pool through
        // release() in the finally block, after the cursor is closed.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CompanyInfo", 0);
        // Fails fast when the caller is inside a Room suspending transaction, where this blocking
        // read is not allowed.
        this.db.assertNotSuspendingTransaction();
        // false means DBUtil does not copy the result into memory, and null passes no cancellation
        // signal. The cursor is therefore used as returned and must be closed here.
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here instead of reading a wrong index, so renaming a table column requires
            // the same rename in these strings and in the other two readers.
            int index = CursorUtil.getColumnIndexOrThrow(cursor, "companyId");
            int index2 = CursorUtil.getColumnIndexOrThrow(cursor, "companyName");
            int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "authUrl");
            int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "grantType");
            int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "controlType");
            int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "thirdpartyPkg");
            int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "appName");
            int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "minSupportVersion");
            int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "loginUrl");
            int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "companyImg");
            int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "feature");
            int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "appAuthUrl");
            int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "supportAppAuthUrlVersion");
            int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "abilities");
            int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleBrandId");
            int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "pinYin");
            int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "carkeyCompanyId");
            int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "bluetoothProtocol");
            int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "torderenCompanyId");
            // Sized to the row count up front. An empty table yields an empty list, not null.
            ArrayList<CompanyInfoDbBean> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CompanyInfoDbBean companyInfoDbBean = new CompanyInfoDbBean();
                // Each text column is copied only when the cell is not NULL, so a NULL cell leaves
                // the field null without calling getString on it. Some fields are public and
                // assigned directly; others go through setters.
                if (cursor.isNull(index)) {
                    companyInfoDbBean.companyId = null;
                } else {
                    companyInfoDbBean.companyId = cursor.getString(index);
                }
                if (cursor.isNull(index2)) {
                    companyInfoDbBean.companyName = null;
                } else {
                    companyInfoDbBean.companyName = cursor.getString(index2);
                }
                companyInfoDbBean.setAuthUrl(cursor.isNull(index3) ? null : cursor.getString(index3));
                if (cursor.isNull(index4)) {
                    companyInfoDbBean.grantType = null;
                } else {
                    companyInfoDbBean.grantType = cursor.getString(index4);
                }
                if (cursor.isNull(index5)) {
                    companyInfoDbBean.controlType = null;
                } else {
                    companyInfoDbBean.controlType = cursor.getString(index5);
                }
                companyInfoDbBean.setThirdpartyPkg(cursor.isNull(index6) ? null : cursor.getString(index6));
                companyInfoDbBean.setAppName(cursor.isNull(index7) ? null : cursor.getString(index7));
                // The three integer columns, minSupportVersion here and feature and
                // supportAppAuthUrlVersion below, are read with getInt and have no isNull branch.
                // A NULL cell is passed on as whatever getInt returns for it.
                companyInfoDbBean.setMinSupportVersion(cursor.getInt(index8));
                companyInfoDbBean.setLoginUrl(cursor.isNull(index9) ? null : cursor.getString(index9));
                if (cursor.isNull(index10)) {
                    companyInfoDbBean.companyImg = null;
                } else {
                    companyInfoDbBean.companyImg = cursor.getString(index10);
                }
                companyInfoDbBean.setFeature(cursor.getInt(index11));
                companyInfoDbBean.setAppAuthUrl(cursor.isNull(index12) ? null : cursor.getString(index12));
                companyInfoDbBean.setSupportAppAuthUrlVersion(cursor.getInt(index13));
                companyInfoDbBean.setAbilities(cursor.isNull(index14) ? null : cursor.getString(index14));
                companyInfoDbBean.setVehicleBrandId(cursor.isNull(index15) ? null : cursor.getString(index15));
                companyInfoDbBean.setPinYin(cursor.isNull(index16) ? null : cursor.getString(index16));
                companyInfoDbBean.setCarkeyCompanyId(cursor.isNull(index17) ? null : cursor.getString(index17));
                companyInfoDbBean.setBluetoothProtocol(cursor.isNull(index18) ? null : cursor.getString(index18));
                companyInfoDbBean.setTorderenCompanyId(cursor.isNull(index19) ? null : cursor.getString(index19));
                arrayList.add(companyInfoDbBean);
            }
            // The list is returned from inside try, but the finally block still closes the cursor
            // and releases the query before the caller receives it.
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public final void insertCompanyInfoList(List<CompanyInfoDbBean> list) {
        // The whole list is written inside one beginTransaction() ... endTransaction() bracket. setTransactionSuccessful() is reached only when
        // insert(list) returns without throwing, while endTransaction() runs on every path.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Through CompanyInfoInsertionAdapter this binds and executes one INSERT OR REPLACE
            // per bean. A bean that clashes with an existing key overwrites that row. An empty
            // list commits a transaction that changes nothing.
            this.insertionAdapter.insert(list);
            this.db.setTransactionSuccessful();
        } finally {
            // If insert threw, the transaction ends without the success mark. That rolls back
            // every row this call had already written, so the list is stored all or nothing.
            this.db.endTransaction();
        }
    }

    // Deletes every row of CompanyInfo and returns the number of removed rows.
    @Override
    public final int deleteAllCompanyInfo() {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before beginTransaction() and released only after endTransaction() in the finally block,
        // so it goes back for reuse even when the delete throws.
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            // Returns the number of rows the DELETE removed, for example 0 when the table is
            // already empty.
            int rows = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return rows;
        } finally {
            // If the delete threw, the transaction ends without the success mark and the delete is
            // rolled back, so the table keeps its rows.
            this.db.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    /**
     * Returns the first row whose companyId equals the argument, or null when no row matches.
     */
    @Override
    public final CompanyInfoDbBean getCompanyInfoListById(String companyId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CompanyInfo WHERE companyId = ?", 1);
        // A null id binds SQL NULL. In SQL, companyId = NULL is never true, so a null argument
        // always makes this method return null.
        if (companyId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, companyId);
        }
        this.db.assertNotSuspendingTransaction();
        // Stays null unless moveToFirst finds a row.
        CompanyInfoDbBean companyInfoDbBean = null;
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            // Same lookup-by-name and mapping as getCompanyInfoList, so a column change must be
            // made in all three readers.
            int index = CursorUtil.getColumnIndexOrThrow(cursor, "companyId");
            int index2 = CursorUtil.getColumnIndexOrThrow(cursor, "companyName");
            int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "authUrl");
            int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "grantType");
            int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "controlType");
            int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "thirdpartyPkg");
            int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "appName");
            int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "minSupportVersion");
            int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "loginUrl");
            int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "companyImg");
            int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "feature");
            int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "appAuthUrl");
            int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "supportAppAuthUrlVersion");
            int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "abilities");
            int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleBrandId");
            int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "pinYin");
            int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "carkeyCompanyId");
            int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "bluetoothProtocol");
            int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "torderenCompanyId");
            // Only the first row is mapped and any further matches are ignored. The query has no
            // ORDER BY, so SQLite decides which matching row comes first.
            if (cursor.moveToFirst()) {
                CompanyInfoDbBean bean = new CompanyInfoDbBean();
                if (cursor.isNull(index)) {
                    bean.companyId = null;
                } else {
                    bean.companyId = cursor.getString(index);
                }
                if (cursor.isNull(index2)) {
                    bean.companyName = null;
                } else {
                    bean.companyName = cursor.getString(index2);
                }
                bean.setAuthUrl(cursor.isNull(index3) ? null : cursor.getString(index3));
                if (cursor.isNull(index4)) {
                    bean.grantType = null;
                } else {
                    bean.grantType = cursor.getString(index4);
                }
                if (cursor.isNull(index5)) {
                    bean.controlType = null;
                } else {
                    bean.controlType = cursor.getString(index5);
                }
                bean.setThirdpartyPkg(cursor.isNull(index6) ? null : cursor.getString(index6));
                bean.setAppName(cursor.isNull(index7) ? null : cursor.getString(index7));
                bean.setMinSupportVersion(cursor.getInt(index8));
                bean.setLoginUrl(cursor.isNull(index9) ? null : cursor.getString(index9));
                if (cursor.isNull(index10)) {
                    bean.companyImg = null;
                } else {
                    bean.companyImg = cursor.getString(index10);
                }
                bean.setFeature(cursor.getInt(index11));
                bean.setAppAuthUrl(cursor.isNull(index12) ? null : cursor.getString(index12));
                bean.setSupportAppAuthUrlVersion(cursor.getInt(index13));
                bean.setAbilities(cursor.isNull(index14) ? null : cursor.getString(index14));
                bean.setVehicleBrandId(cursor.isNull(index15) ? null : cursor.getString(index15));
                bean.setPinYin(cursor.isNull(index16) ? null : cursor.getString(index16));
                bean.setCarkeyCompanyId(cursor.isNull(index17) ? null : cursor.getString(index17));
                bean.setBluetoothProtocol(cursor.isNull(index18) ? null : cursor.getString(index18));
                bean.setTorderenCompanyId(cursor.isNull(index19) ? null : cursor.getString(index19));
                companyInfoDbBean = bean;
            }
            return companyInfoDbBean;
        } finally {
            // Runs whether a bean, null or an exception comes out of the try block, so the cursor
            // and the pooled query are always given back.
            cursor.close();
            query.release();
        }
    }

    /**
     * Works like getCompanyInfoListById but filters on vehicleBrandId, which the code does not
     * treat as unique.
     */
    @Override
    public final CompanyInfoDbBean getCompanyInfoByVBId(String vehicleBrandId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CompanyInfo WHERE vehicleBrandId = ?", 1);
        // As in the lookup by companyId, a null argument binds NULL and matches no row, not even
        // rows whose vehicleBrandId is itself NULL.
        if (vehicleBrandId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, vehicleBrandId);
        }
        this.db.assertNotSuspendingTransaction();
        CompanyInfoDbBean companyInfoDbBean = null;
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            int index = CursorUtil.getColumnIndexOrThrow(cursor, "companyId");
            int index2 = CursorUtil.getColumnIndexOrThrow(cursor, "companyName");
            int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "authUrl");
            int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "grantType");
            int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "controlType");
            int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "thirdpartyPkg");
            int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "appName");
            int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "minSupportVersion");
            int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "loginUrl");
            int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "companyImg");
            int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "feature");
            int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "appAuthUrl");
            int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "supportAppAuthUrlVersion");
            int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "abilities");
            int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "vehicleBrandId");
            int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "pinYin");
            int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "carkeyCompanyId");
            int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "bluetoothProtocol");
            int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "torderenCompanyId");
            // When several rows share this vehicleBrandId, only the first one the cursor yields is
            // returned; with no ORDER BY, which row that is depends on SQLite.
            if (cursor.moveToFirst()) {
                CompanyInfoDbBean bean = new CompanyInfoDbBean();
                if (cursor.isNull(index)) {
                    bean.companyId = null;
                } else {
                    bean.companyId = cursor.getString(index);
                }
                if (cursor.isNull(index2)) {
                    bean.companyName = null;
                } else {
                    bean.companyName = cursor.getString(index2);
                }
                bean.setAuthUrl(cursor.isNull(index3) ? null : cursor.getString(index3));
                if (cursor.isNull(index4)) {
                    bean.grantType = null;
                } else {
                    bean.grantType = cursor.getString(index4);
                }
                if (cursor.isNull(index5)) {
                    bean.controlType = null;
                } else {
                    bean.controlType = cursor.getString(index5);
                }
                bean.setThirdpartyPkg(cursor.isNull(index6) ? null : cursor.getString(index6));
                bean.setAppName(cursor.isNull(index7) ? null : cursor.getString(index7));
                bean.setMinSupportVersion(cursor.getInt(index8));
                bean.setLoginUrl(cursor.isNull(index9) ? null : cursor.getString(index9));
                if (cursor.isNull(index10)) {
                    bean.companyImg = null;
                } else {
                    bean.companyImg = cursor.getString(index10);
                }
                bean.setFeature(cursor.getInt(index11));
                bean.setAppAuthUrl(cursor.isNull(index12) ? null : cursor.getString(index12));
                bean.setSupportAppAuthUrlVersion(cursor.getInt(index13));
                bean.setAbilities(cursor.isNull(index14) ? null : cursor.getString(index14));
                bean.setVehicleBrandId(cursor.isNull(index15) ? null : cursor.getString(index15));
                bean.setPinYin(cursor.isNull(index16) ? null : cursor.getString(index16));
                bean.setCarkeyCompanyId(cursor.isNull(index17) ? null : cursor.getString(index17));
                bean.setBluetoothProtocol(cursor.isNull(index18) ? null : cursor.getString(index18));
                bean.setTorderenCompanyId(cursor.isNull(index19) ? null : cursor.getString(index19));
                companyInfoDbBean = bean;
            }
            return companyInfoDbBean;
        } finally {
            // Closes the cursor and returns the query to the pool on every exit path, including a
            // throw from getColumnIndexOrThrow.
            cursor.close();
            query.release();
        }
    }
}
