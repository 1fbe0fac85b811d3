/*
 * Binds each ErrorCodeDbBean into one INSERT OR REPLACE row of ErrorCode. The six placeholders are
 * filled in the same order as the column list in createQuery.
 */
package carcontrol.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean;

public final class ErrorCodeInsertionAdapter extends EntityInsertionAdapter {

    public ErrorCodeInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE turns a key conflict into a replacement of the old row. The bean field desc
        // is written to the column _desc, which is where ErrorCodeDaoImpl reads it back.
        return "INSERT OR REPLACE INTO `ErrorCode` (`code`,`tips`,`breenoTips`,`type`,`_desc`,`remark`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        ErrorCodeDbBean errorCodeDbBean = (ErrorCodeDbBean) obj;
        // code goes in as a long with no null branch. For example, code 1001 is bound at position
        // 1. Each text field below binds NULL when it is null and its string otherwise, so all six
        // positions are set for every bean and nothing carries over between rows.
        supportSQLiteStatement.bindLong(1, errorCodeDbBean.getCode());
        String tips = errorCodeDbBean.tips;
        if (tips == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, tips);
        }
        String breenoTips = errorCodeDbBean.breenoTips;
        if (breenoTips == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, breenoTips);
        }
        String type = errorCodeDbBean.type;
        if (type == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, type);
        }
        String desc = errorCodeDbBean.desc;
        if (desc == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, desc);
        }
        String remark = errorCodeDbBean.remark;
        if (remark == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, remark);
        }
    }
}
