/*
 * Reads, replaces and clears rows of the ErrorCode table, mapping each row to and from an
 * ErrorCodeDbBean with six columns. Writes go through ErrorCodeInsertionAdapter, which binds beans
 * into INSERT OR REPLACE, and through ErrorCodeDeleteAllStatement, which empties the table. The
 * list read builds its own pooled query. All three methods run their database work inside a
 * transaction that is marked successful only when the work completes and is ended in a finally
 * block.
 */
package carcontrol.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean;

import java.util.ArrayList;
import java.util.List;

public final class ErrorCodeDaoImpl implements ErrorCodeDao {

    public final RoomDatabase db;

    public final ErrorCodeInsertionAdapter insertionAdapter;

    public final ErrorCodeDeleteAllStatement deleteAllStatement;

    public ErrorCodeDaoImpl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapter = new ErrorCodeInsertionAdapter(roomDatabase);
        this.deleteAllStatement = new ErrorCodeDeleteAllStatement(roomDatabase);
    }

    @Override
    public final List<ErrorCodeDbBean> getErrorCodeList() {
        // Zero bind arguments. The query is released in the inner finally together with the
        // cursor.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ErrorCode", 0);
        // Unlike CompanyInfoDao2.queryAll, this read sits inside a beginTransaction() ... endTransaction() bracket. setTransactionSuccessful() runs
        // only after every row is mapped, and endTransaction() runs in the outer finally, after the inner
        // finally has closed the cursor.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.db, query, false, null);
            try {
                // Indices are resolved by name once, before the loop, and a missing column throws
                // here. The bean field desc is read from the column named _desc, and the insertion
                // adapter writes it back to _desc, so both places must change together.
                int index = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                int index2 = CursorUtil.getColumnIndexOrThrow(cursor, "tips");
                int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "breenoTips");
                int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "_desc");
                int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "remark");
                // Sized to the row count. An empty table returns an empty list.
                ArrayList<ErrorCodeDbBean> arrayList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ErrorCodeDbBean errorCodeDbBean = new ErrorCodeDbBean();
                    // code is read with getInt and no NULL check, while each of the five text
                    // columns is copied only when its cell is not NULL.
                    errorCodeDbBean.setCode(cursor.getInt(index));
                    if (cursor.isNull(index2)) {
                        errorCodeDbBean.tips = null;
                    } else {
                        errorCodeDbBean.tips = cursor.getString(index2);
                    }
                    if (cursor.isNull(index3)) {
                        errorCodeDbBean.breenoTips = null;
                    } else {
                        errorCodeDbBean.breenoTips = cursor.getString(index3);
                    }
                    if (cursor.isNull(index4)) {
                        errorCodeDbBean.type = null;
                    } else {
                        errorCodeDbBean.type = cursor.getString(index4);
                    }
                    if (cursor.isNull(index5)) {
                        errorCodeDbBean.desc = null;
                    } else {
                        errorCodeDbBean.desc = cursor.getString(index5);
                    }
                    if (cursor.isNull(index6)) {
                        errorCodeDbBean.remark = null;
                    } else {
                        errorCodeDbBean.remark = cursor.getString(index6);
                    }
                    arrayList.add(errorCodeDbBean);
                }
                // Marked successful only after every row is mapped. A throw while mapping ends the
                // read transaction without this mark.
                this.db.setTransactionSuccessful();
                return arrayList;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public final void insertErrorCodeList(List<ErrorCodeDbBean> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Runs one INSERT OR REPLACE per bean, so a bean that clashes with an existing key
            // replaces that row. If this throws midway, the missing success mark rolls back the
            // beans already written in this call.
            this.insertionAdapter.insert(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    // Deletes every row of ErrorCode and returns the number of removed rows.
    @Override
    public final int deleteErrorCode() {
        this.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            // The count is 0 when the table is already empty. A throw skips the success mark, so
            // the delete is rolled back.
            int rows = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return rows;
        } finally {
            this.db.endTransaction();
            // Released after endTransaction in the finally block, so the shared statement is
            // returned even when the delete throws.
            this.deleteAllStatement.release(statement);
        }
    }
}
