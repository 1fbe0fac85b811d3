package app.calnomex.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.d0;
import androidx.room.f0_2;
import androidx.room.o_2;

import com.heytap.opluscarlink.commonlayer.database.bean.caralert.CarAlertDbBean;

import java.util.ArrayList;
import java.util.List;

import filelock.b_2;
import filelock.c_2;

import v0.g_2;

/**
 * Maps tab_car_alert rows to and from CarAlertDbBean. Each write runs between database.m() and
 * database.r(), and database.s() is reached only if the statement did not throw.
 */
public final class CalnoMexDaoImpl implements CalnoMexDao {
    public final RoomDatabase database;
    public final CalnoMexInsertAdapter insertAdapter;
    public final UpdateAlertStatusQuery alertStatusQuery;
    public final UpdateSerialStatusQuery serialStatusQuery;

    public static final class CalnoMexInsertAdapter extends o_2 {
        public CalnoMexInsertAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override // androidx.room.o_2
        public final String b() {
            // Because of OR REPLACE, a new row that conflicts with an existing row's unique or
            // primary key replaces that row. Every column is rewritten, car_alert_message_status
            // included. The column order here must match the bind indexes in d(), which are 1 to
            // 21.
            return "INSERT OR REPLACE INTO `tab_car_alert` (`alert_id`,`company_id`,`message_type`,`sub_type`,`status`,`timestamp`,`car_id`,`car_name`,`car_image`,`message_id`,`message_title`,`message_content`,`message_type_name`,`sub_type_name`,`deeplink`,`serial_id`,`car_alert_message_status`,`flags`,`deeplink_button`,`command`,`control_button`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override // androidx.room.o_2
        public final void d(g_2 statement, Object value) {
            CarAlertDbBean calnoMexDbBean = (CarAlertDbBean) value;
            if (calnoMexDbBean.getAlertId() == null) {
                statement.F(1);
            } else {
                statement.w(1, calnoMexDbBean.getAlertId());
            }
            if (calnoMexDbBean.getCompanyId() == null) {
                statement.F(2);
            } else {
                statement.w(2, calnoMexDbBean.getCompanyId());
            }
            if (calnoMexDbBean.getMessageType() == null) {
                statement.F(3);
            } else {
                statement.w(3, calnoMexDbBean.getMessageType());
            }
            if (calnoMexDbBean.getSubType() == null) {
                statement.F(4);
            } else {
                statement.w(4, calnoMexDbBean.getSubType());
            }
            // status, timestamp, car_alert_message_status and flags come from primitives, so they
            // skip the null check and are always bound directly.
            statement.f0(5, calnoMexDbBean.getStatus());
            statement.f0(6, calnoMexDbBean.getTimestamp());
            if (calnoMexDbBean.getCarId() == null) {
                statement.F(7);
            } else {
                statement.w(7, calnoMexDbBean.getCarId());
            }
            if (calnoMexDbBean.getCarName() == null) {
                statement.F(8);
            } else {
                statement.w(8, calnoMexDbBean.getCarName());
            }
            if (calnoMexDbBean.getCarImage() == null) {
                statement.F(9);
            } else {
                statement.w(9, calnoMexDbBean.getCarImage());
            }
            if (calnoMexDbBean.getMessageId() == null) {
                statement.F(10);
            } else {
                statement.w(10, calnoMexDbBean.getMessageId());
            }
            if (calnoMexDbBean.getMessageTitle() == null) {
                statement.F(11);
            } else {
                statement.w(11, calnoMexDbBean.getMessageTitle());
            }
            if (calnoMexDbBean.getMessageContent() == null) {
                statement.F(12);
            } else {
                statement.w(12, calnoMexDbBean.getMessageContent());
            }
            if (calnoMexDbBean.getMessageTypeName() == null) {
                statement.F(13);
            } else {
                statement.w(13, calnoMexDbBean.getMessageTypeName());
            }
            if (calnoMexDbBean.getSubTypeName() == null) {
                statement.F(14);
            } else {
                statement.w(14, calnoMexDbBean.getSubTypeName());
            }
            if (calnoMexDbBean.getDeeplink() == null) {
                statement.F(15);
            } else {
                statement.w(15, calnoMexDbBean.getDeeplink());
            }
            if (calnoMexDbBean.getSerialId() == null) {
                statement.F(16);
            } else {
                statement.w(16, calnoMexDbBean.getSerialId());
            }
            statement.f0(17, calnoMexDbBean.getCalnoMexMessageStatus());
            statement.f0(18, calnoMexDbBean.getFlags());
            if (calnoMexDbBean.getDeeplinkButton() == null) {
                statement.F(19);
            } else {
                statement.w(19, calnoMexDbBean.getDeeplinkButton());
            }
            if (calnoMexDbBean.getCommand() == null) {
                statement.F(20);
            } else {
                statement.w(20, calnoMexDbBean.getCommand());
            }
            if (calnoMexDbBean.getControlButton() == null) {
                statement.F(21);
            } else {
                statement.w(21, calnoMexDbBean.getControlButton());
            }
        }
    }

    public static final class UpdateAlertStatusQuery extends f0_2 {
        public UpdateAlertStatusQuery(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override // androidx.room.f0_2
        public final String b() {
            // Rows whose status is already 4 are never changed by this update, whatever value is
            // passed in.
            return "update tab_car_alert set car_alert_message_status = ? where company_id = ? and alert_id = ? and car_alert_message_status <> 4";
        }
    }

    public static final class UpdateSerialStatusQuery extends f0_2 {
        public UpdateSerialStatusQuery(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        @Override // androidx.room.f0_2
        public final String b() {
            // Unlike the alert-id update, this one has no guard on status 4. It rewrites every row
            // matching the company and serial id.
            return "update tab_car_alert set car_alert_message_status = ? where company_id = ? and serial_id = ?";
        }
    }

    public CalnoMexDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new CalnoMexInsertAdapter(roomDatabase);
        this.alertStatusQuery = new UpdateAlertStatusQuery(roomDatabase);
        this.serialStatusQuery = new UpdateSerialStatusQuery(roomDatabase);
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final List<CarAlertDbBean> getAll() {
        d0 query = d0.i(0, "select * from tab_car_alert");
        this.database.h();
        Cursor cursor = c_2.a(this.database, query);
        try {
            // Each column index is looked up by name once, before the loop, so the table's
            // physical column order does not matter here.
            int alertIdIndex = b_2.a(cursor, "alert_id");
            int companyIdIndex = b_2.a(cursor, "company_id");
            int messageTypeIndex = b_2.a(cursor, "message_type");
            int subTypeIndex = b_2.a(cursor, "sub_type");
            int statusIndex = b_2.a(cursor, "status");
            int timestampIndex = b_2.a(cursor, "timestamp");
            int carIdIndex = b_2.a(cursor, "car_id");
            int carNameIndex = b_2.a(cursor, "car_name");
            int carImageIndex = b_2.a(cursor, "car_image");
            int messageIdIndex = b_2.a(cursor, "message_id");
            int messageTitleIndex = b_2.a(cursor, "message_title");
            int messageContentIndex = b_2.a(cursor, "message_content");
            int messageTypeNameIndex = b_2.a(cursor, "message_type_name");
            int subTypeNameIndex = b_2.a(cursor, "sub_type_name");
            int deeplinkIndex = b_2.a(cursor, "deeplink");
            int serialIdIndex = b_2.a(cursor, "serial_id");
            int alertMessageStatusIndex = b_2.a(cursor, "car_alert_message_status");
            int flagsIndex = b_2.a(cursor, "flags");
            int deeplinkButtonIndex = b_2.a(cursor, "deeplink_button");
            int commandIndex = b_2.a(cursor, "command");
            int controlButtonIndex = b_2.a(cursor, "control_button");
            // The list is presized to the row count. An empty table gives an empty list, never
            // null.
            ArrayList<CarAlertDbBean> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Nullable text columns are checked with isNull so they stay null in the bean.
                // Integer and long columns are read directly.
                arrayList.add(new CarAlertDbBean(cursor.isNull(alertIdIndex) ? null : cursor.getString(alertIdIndex), cursor.isNull(companyIdIndex) ? null : cursor.getString(companyIdIndex), cursor.isNull(messageTypeIndex) ? null : cursor.getString(messageTypeIndex), cursor.isNull(subTypeIndex) ? null : cursor.getString(subTypeIndex), cursor.getInt(statusIndex), cursor.getLong(timestampIndex), cursor.isNull(carIdIndex) ? null : cursor.getString(carIdIndex), cursor.isNull(carNameIndex) ? null : cursor.getString(carNameIndex), cursor.isNull(carImageIndex) ? null : cursor.getString(carImageIndex), cursor.isNull(messageIdIndex) ? null : cursor.getString(messageIdIndex), cursor.isNull(messageTitleIndex) ? null : cursor.getString(messageTitleIndex), cursor.isNull(messageContentIndex) ? null : cursor.getString(messageContentIndex), cursor.isNull(messageTypeNameIndex) ? null : cursor.getString(messageTypeNameIndex), cursor.isNull(subTypeNameIndex) ? null : cursor.getString(subTypeNameIndex), cursor.isNull(deeplinkIndex) ? null : cursor.getString(deeplinkIndex), cursor.isNull(serialIdIndex) ? null : cursor.getString(serialIdIndex), cursor.getInt(alertMessageStatusIndex), cursor.getInt(flagsIndex), cursor.isNull(deeplinkButtonIndex) ? null : cursor.getString(deeplinkButtonIndex), cursor.isNull(commandIndex) ? null : cursor.getString(commandIndex), cursor.isNull(controlButtonIndex) ? null : cursor.getString(controlButtonIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.n();
        }
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final void insertAll(List<CarAlertDbBean> list) {
        this.database.h();
        this.database.m();
        try {
            // The whole list is written inside one transaction. If any row fails, database.s() is
            // skipped.
            this.insertAdapter.e(list);
            this.database.s();
        } finally {
            this.database.r();
        }
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final void updateStatusByAlertId(int alertMsgStatus, String companyId, String alertId) {
        this.database.h();
        // The statement is taken before the transaction starts and is always handed back through
        // c() in the finally block, even if the update throws.
        g_2 statement = this.alertStatusQuery.a();
        // Parameter order follows the placeholders: 1 is the new status, 2 the company id, 3 the
        // alert id.
        statement.f0(1, alertMsgStatus);
        if (companyId == null) {
            statement.F(2);
        } else {
            statement.w(2, companyId);
        }
        if (alertId == null) {
            statement.F(3);
        } else {
            statement.w(3, alertId);
        }
        this.database.m();
        try {
            statement.A();
            this.database.s();
        } finally {
            this.database.r();
            this.alertStatusQuery.c(statement);
        }
    }

    @Override // app.calnomex.data.CalnoMexDao
    public final void updateStatusBySerialId(int alertMsgStatus, String companyId, String serialId) {
        this.database.h();
        g_2 statement = this.serialStatusQuery.a();
        // Same parameter order as the alert-id update, with the serial id at position 3.
        statement.f0(1, alertMsgStatus);
        if (companyId == null) {
            statement.F(2);
        } else {
            statement.w(2, companyId);
        }
        if (serialId == null) {
            statement.F(3);
        } else {
            statement.w(3, serialId);
        }
        this.database.m();
        try {
            statement.A();
            this.database.s();
        } finally {
            this.database.r();
            this.serialStatusQuery.c(statement);
        }
    }
}
