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

/**
 * Room access object for the ErrorCode table. Like CompanyInfoDao2, it builds one insertion
 * adapter and one delete-all statement per instance.
 */
public final class ErrorCodeDao2 implements ErrorCodeDao {

    public final RoomDatabase db;

    public final ErrorCodeInsertionAdapter insertionAdapter;

    public final ErrorCodeDeleteAllStatement deleteAllStatement;

    public ErrorCodeDao2(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapter = new ErrorCodeInsertionAdapter(roomDatabase);
        this.deleteAllStatement = new ErrorCodeDeleteAllStatement(roomDatabase);
    }

    @Override
    public final List<ErrorCodeDbBean> queryAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.i(0, "SELECT * FROM ErrorCode");
        // Unlike CompanyInfoDao2.queryAll, this read sits inside an m() ... r() bracket. s() runs
        // only after every row is mapped, and r() runs in the outer finally, after the inner
        // finally has closed the cursor.
        this.db.h();
        this.db.m();
        try {
            Cursor cursor = DBUtil.a(this.db, query);
            try {
                int index = CursorUtil.a(cursor, "code");
                int index2 = CursorUtil.a(cursor, "tips");
                int index3 = CursorUtil.a(cursor, "breenoTips");
                int index4 = CursorUtil.a(cursor, "type");
                // In the table this column is named _desc, but it maps to the desc field.
                int index5 = CursorUtil.a(cursor, "_desc");
                int index6 = CursorUtil.a(cursor, "remark");
                // An empty table gives an empty list, never null.
                ArrayList<ErrorCodeDbBean> arrayList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ErrorCodeDbBean errorCodeDbBean = new ErrorCodeDbBean();
                    // code is read with getInt and has no isNull check. The text columns below
                    // keep an SQL NULL as a Java null.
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
                this.db.s();
                return arrayList;
            } finally {
                cursor.close();
                query.n();
            }
        } finally {
            this.db.r();
        }
    }

    @Override
    public final void insertAll(List<ErrorCodeDbBean> list) {
        this.db.h();
        this.db.m();
        try {
            this.insertionAdapter.e(list);
            this.db.s();
        } finally {
            this.db.r();
        }
    }

    // Deletes every row of ErrorCode and returns the number of removed rows.
    @Override
    public final int count() {
        this.db.h();
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.db.m();
        try {
            int rows = statement.executeUpdateDelete();
            this.db.s();
            return rows;
        } finally {
            this.db.r();
            this.deleteAllStatement.release(statement);
        }
    }
}
