/*
 * Reads, bulk-writes and status-updates rows of tab_car_alert for a Room database, turning each
 * row into a CarAlertDbBean and back. The constructor builds three helpers on the same
 * RoomDatabase: an insertion adapter and two reusable update statements. Each public method first
 * calls assertNotSuspendingTransaction(). Writes bind their parameters and then run inside a
 * transaction. The read maps cursor columns by name, so the bean's constructor arguments must
 * follow the same order as the insert columns.
 */
package app.calnomex.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

import com.heytap.opluscarlink.commonlayer.database.bean.caralert.CarAlertDbBean;

import java.util.ArrayList;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps tab_car_alert rows to and from CarAlertDbBean. Each write runs between database.beginTransaction() and
 * database.endTransaction(), and database.setTransactionSuccessful() is reached only if the statement did not throw.
 */
public final class CalnoMexDaoImpl implements CalnoMexDao {
    /**
     * Shared by every method and by the three helpers built in the constructor; it is the source
     * of the transactions, cursors and compiled statements used here.
     */
    public final RoomDatabase database;
    /**
     * Reused by every insertOrUpdateCalnoMex call, so the insert SQL is built once per DAO instead
     * of once per write.
     */
    public final CalnoMexInsertAdapter insertAdapter;
    /**
     * Each acquire() must be matched by a release() so that the one compiled update statement can
     * be handed out again.
     */
    public final UpdateAlertStatusQuery alertStatusQuery;
    public final UpdateSerialStatusQuery serialStatusQuery;

    /**
     * Supplies the SQL through createQuery() and fills one row's 21 parameters per bean through
     * bind(). EntityInsertionAdapter calls bind() once for each element it is given.
     */
    public static final class CalnoMexInsertAdapter extends EntityInsertionAdapter {
        public CalnoMexInsertAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override // androidx.room.EntityInsertionAdapter
        public final String createQuery() {
            // Because of OR REPLACE, a new row that conflicts with an existing row's unique or
            // primary key replaces that row. Every column is rewritten, car_alert_message_status
            // included. The column order here must match the bind indexes in bind(), which are 1 to
            // 21.
            return "INSERT OR REPLACE INTO `tab_car_alert` (`alert_id`,`company_id`,`message_type`,`sub_type`,`status`,`timestamp`,`car_id`,`car_name`,`car_image`,`message_id`,`message_title`,`message_content`,`message_type_name`,`sub_type_name`,`deeplink`,`serial_id`,`car_alert_message_status`,`flags`,`deeplink_button`,`command`,`control_button`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override // androidx.room.EntityInsertionAdapter
        public final void bind(SupportSQLiteStatement statement, Object value) {
            // Any value passed in must be a CarAlertDbBean, or this cast throws ClassCastException
            // before anything is bound.
            CarAlertDbBean calnoMexDbBean = (CarAlertDbBean) value;
            // Each nullable string getter is checked and bound as SQL NULL when it returns null,
            // so a missing field is stored as NULL and not as the text "null".
            if (calnoMexDbBean.getAlertId() == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, calnoMexDbBean.getAlertId());
            }
            if (calnoMexDbBean.getCompanyId() == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, calnoMexDbBean.getCompanyId());
            }
            if (calnoMexDbBean.getMessageType() == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, calnoMexDbBean.getMessageType());
            }
            if (calnoMexDbBean.getSubType() == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, calnoMexDbBean.getSubType());
            }
            // Status and timestamp are bound with bindLong and no null check. A status of 2, for
            // example, is stored as the integer 2 in column 5.
            statement.bindLong(5, calnoMexDbBean.getStatus());
            statement.bindLong(6, calnoMexDbBean.getTimestamp());
            if (calnoMexDbBean.getCarId() == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, calnoMexDbBean.getCarId());
            }
            if (calnoMexDbBean.getCarName() == null) {
                statement.bindNull(8);
            } else {
                statement.bindString(8, calnoMexDbBean.getCarName());
            }
            if (calnoMexDbBean.getCarImage() == null) {
                statement.bindNull(9);
            } else {
                statement.bindString(9, calnoMexDbBean.getCarImage());
            }
            if (calnoMexDbBean.getMessageId() == null) {
                statement.bindNull(10);
            } else {
                statement.bindString(10, calnoMexDbBean.getMessageId());
            }
            if (calnoMexDbBean.getMessageTitle() == null) {
                statement.bindNull(11);
            } else {
                statement.bindString(11, calnoMexDbBean.getMessageTitle());
            }
            if (calnoMexDbBean.getMessageContent() == null) {
                statement.bindNull(12);
            } else {
                statement.bindString(12, calnoMexDbBean.getMessageContent());
            }
            if (calnoMexDbBean.getMessageTypeName() == null) {
                statement.bindNull(13);
            } else {
                statement.bindString(13, calnoMexDbBean.getMessageTypeName());
            }
            if (calnoMexDbBean.getSubTypeName() == null) {
                statement.bindNull(14);
            } else {
                statement.bindString(14, calnoMexDbBean.getSubTypeName());
            }
            if (calnoMexDbBean.getDeeplink() == null) {
                statement.bindNull(15);
            } else {
                statement.bindString(15, calnoMexDbBean.getDeeplink());
            }
            if (calnoMexDbBean.getSerialId() == null) {
                statement.bindNull(16);
            } else {
                statement.bindString(16, calnoMexDbBean.getSerialId());
            }
            // Column 17 is the status that both update statements change later. Because of the
            // REPLACE, inserting the bean again overwrites any status set by those updates.
            statement.bindLong(17, calnoMexDbBean.getCalnoMexMessageStatus());
            statement.bindLong(18, calnoMexDbBean.getFlags());
            if (calnoMexDbBean.getDeeplinkButton() == null) {
                statement.bindNull(19);
            } else {
                statement.bindString(19, calnoMexDbBean.getDeeplinkButton());
            }
            if (calnoMexDbBean.getCommand() == null) {
                statement.bindNull(20);
            } else {
                statement.bindString(20, calnoMexDbBean.getCommand());
            }
            if (calnoMexDbBean.getControlButton() == null) {
                statement.bindNull(21);
            } else {
                statement.bindString(21, calnoMexDbBean.getControlButton());
            }
        }
    }

    /**
     * Sets the message status of rows that match both company_id and alert_id. Rows whose status
     * is already 4 are left alone: a row at status 4 stays at 4 when updated to 1, while a row at
     * status 2 becomes 1.
     */
    public static final class UpdateAlertStatusQuery extends SharedSQLiteStatement {
        public UpdateAlertStatusQuery(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override // androidx.room.SharedSQLiteStatement
        public final String createQuery() {
            // Parameters are 1 for the new status, 2 for company_id and 3 for alert_id. A NULL
            // bound to 2 or 3 matches no rows, since SQL "= NULL" is never true.
            return "update tab_car_alert set car_alert_message_status = ? where company_id = ? and alert_id = ? and car_alert_message_status <> 4";
        }
    }

    /**
     * Unlike the alert-id update, this one has no guard on status 4. It therefore rewrites the
     * status of every row that shares the company_id and serial_id, whatever their current status.
     */
    public static final class UpdateSerialStatusQuery extends SharedSQLiteStatement {
        public UpdateSerialStatusQuery(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override // androidx.room.SharedSQLiteStatement
        public final String createQuery() {
            return "update tab_car_alert set car_alert_message_status = ? where company_id = ? and serial_id = ?";
        }
    }

    /**
     * All helpers are tied to the same database, so their statements and transactions share one
     * connection pool and transaction state.
     */
    public CalnoMexDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new CalnoMexInsertAdapter(roomDatabase);
        this.alertStatusQuery = new UpdateAlertStatusQuery(roomDatabase);
        this.serialStatusQuery = new UpdateSerialStatusQuery(roomDatabase);
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final List<CarAlertDbBean> getCarAlerts() {
        // The query has no bind arguments, hence 0. It is released in the finally block so it can
        // return to Room's query pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from tab_car_alert", 0);
        // Room check that throws if this blocking call is made while a suspending transaction is
        // in progress.
        this.database.assertNotSuspendingTransaction();
        // false asks for the cursor as-is, without copying it into memory; null means no
        // cancellation signal is supplied.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column positions are looked up by name, so the table's physical column order does
            // not matter. A renamed or missing column throws an IllegalArgumentException here,
            // before any row is read.
            int alertIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            int companyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "company_id");
            int messageTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            int subTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sub_type");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int carIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "car_id");
            int carNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "car_name");
            int carImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "car_image");
            int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int messageTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_title");
            int messageContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_content");
            int messageTypeNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_type_name");
            int subTypeNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sub_type_name");
            int deeplinkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deeplink");
            int serialIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial_id");
            int alertMessageStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "car_alert_message_status");
            int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
            int deeplinkButtonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deeplink_button");
            int commandIndex = CursorUtil.getColumnIndexOrThrow(cursor, "command");
            int controlButtonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "control_button");
            // The list is sized to the row count up front. An empty table returns an empty list,
            // not null.
            ArrayList<CarAlertDbBean> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // String columns keep SQL NULL as Java null through the isNull checks. The
                // arguments follow the same 21-column order as the insert, so swapping any two
                // would silently mix up the fields.
                arrayList.add(new CarAlertDbBean(cursor.isNull(alertIdIndex) ? null : cursor.getString(alertIdIndex), cursor.isNull(companyIdIndex) ? null : cursor.getString(companyIdIndex), cursor.isNull(messageTypeIndex) ? null : cursor.getString(messageTypeIndex), cursor.isNull(subTypeIndex) ? null : cursor.getString(subTypeIndex), cursor.getInt(statusIndex), cursor.getLong(timestampIndex), cursor.isNull(carIdIndex) ? null : cursor.getString(carIdIndex), cursor.isNull(carNameIndex) ? null : cursor.getString(carNameIndex), cursor.isNull(carImageIndex) ? null : cursor.getString(carImageIndex), cursor.isNull(messageIdIndex) ? null : cursor.getString(messageIdIndex), cursor.isNull(messageTitleIndex) ? null : cursor.getString(messageTitleIndex), cursor.isNull(messageContentIndex) ? null : cursor.getString(messageContentIndex), cursor.isNull(messageTypeNameIndex) ? null : cursor.getString(messageTypeNameIndex), cursor.isNull(subTypeNameIndex) ? null : cursor.getString(subTypeNameIndex), cursor.isNull(deeplinkIndex) ? null : cursor.getString(deeplinkIndex), cursor.isNull(serialIdIndex) ? null : cursor.getString(serialIdIndex), cursor.getInt(alertMessageStatusIndex), cursor.getInt(flagsIndex), cursor.isNull(deeplinkButtonIndex) ? null : cursor.getString(deeplinkButtonIndex), cursor.isNull(commandIndex) ? null : cursor.getString(commandIndex), cursor.isNull(controlButtonIndex) ? null : cursor.getString(controlButtonIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed before the query is released, and both happen even when a
            // column lookup throws.
            cursor.close();
            query.release();
        }
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final void insertOrUpdateCalnoMex(List<CarAlertDbBean> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list is written inside one transaction. If any row fails, database.setTransactionSuccessful() is
            // skipped.
            this.insertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final void updateCarAlerts(int alertMsgStatus, String companyId, String alertId) {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken before the transaction starts and is always handed back through
        // release() in the finally block, even if the update throws.
        SupportSQLiteStatement statement = this.alertStatusQuery.acquire();
        // Binding happens before the transaction starts, so a failed bind never opens a
        // transaction.
        statement.bindLong(1, alertMsgStatus);
        if (companyId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, companyId);
        }
        if (alertId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, alertId);
        }
        this.database.beginTransaction();
        try {
            // The count of changed rows is ignored, so a call that matches no row looks exactly
            // the same to the caller as one that updates rows.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement is released only after endTransaction(), so it is not handed to
            // another caller while this transaction is still open.
            this.alertStatusQuery.release(statement);
        }
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final void updateCalnoMexById(int alertMsgStatus, String companyId, String serialId) {
        // Uses the same acquire, bind, transaction and release order as updateCarAlerts, but goes
        // through serialStatusQuery, whose SQL has no status-4 guard.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.serialStatusQuery.acquire();
        statement.bindLong(1, alertMsgStatus);
        if (companyId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, companyId);
        }
        if (serialId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, serialId);
        }
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.serialStatusQuery.release(statement);
        }
    }
}
