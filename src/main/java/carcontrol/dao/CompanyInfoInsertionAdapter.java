/*
 * Turns each CompanyInfoDbBean into one INSERT OR REPLACE row of the CompanyInfo table. Room's
 * EntityInsertionAdapter compiles the SQL from createQuery once. For every bean it then calls bind
 * to fill the 19 placeholders and executes the statement. CompanyInfoDaoImpl wraps the whole list
 * in a single transaction. In bind, a null string field becomes SQL NULL through bindNull rather
 * than being passed to bindString.
 */
package carcontrol.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CompanyInfoDbBean;

public final class CompanyInfoInsertionAdapter extends EntityInsertionAdapter {
    public CompanyInfoInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // The column list here and the bind positions in bind() must stay in the same order, from
        // companyId at 1 to torderenCompanyId at 19. Adding or moving a column means changing both,
        // or values land in the wrong column. OR REPLACE turns a key conflict into a replacement
        // of the old row.
        return "INSERT OR REPLACE INTO `CompanyInfo` (`companyId`,`companyName`,`authUrl`,`grantType`,`controlType`,`thirdpartyPkg`,`appName`,`minSupportVersion`,`loginUrl`,`companyImg`,`feature`,`appAuthUrl`,`supportAppAuthUrlVersion`,`abilities`,`vehicleBrandId`,`pinYin`,`carkeyCompanyId`,`bluetoothProtocol`,`torderenCompanyId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        // The cast assumes every object passed in is a CompanyInfoDbBean. Any other type throws
        // ClassCastException before a value is bound.
        CompanyInfoDbBean companyInfoDbBean = (CompanyInfoDbBean) obj;
        // Each text value gets its own null branch: bindNull when it is null, bindString
        // otherwise. Its position must match its place in the column list of createQuery, so
        // companyId goes to 1 and companyName to 2.
        String companyId = companyInfoDbBean.companyId;
        if (companyId == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, companyId);
        }
        String companyName = companyInfoDbBean.companyName;
        if (companyName == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, companyName);
        }
        // Values behind getters are read twice, once for the null test and once for binding.
        // Public fields are copied into a local first and read once.
        if (companyInfoDbBean.getAuthUrl() == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, companyInfoDbBean.getAuthUrl());
        }
        String grantType = companyInfoDbBean.grantType;
        if (grantType == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, grantType);
        }
        String controlType = companyInfoDbBean.controlType;
        if (controlType == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, controlType);
        }
        if (companyInfoDbBean.getThirdpartyPkg() == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, companyInfoDbBean.getThirdpartyPkg());
        }
        if (companyInfoDbBean.getAppName() == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, companyInfoDbBean.getAppName());
        }
        // The three int-valued columns are minSupportVersion at 8, feature at 11 and
        // supportAppAuthUrlVersion at 13. They go through bindLong with no null branch, so a
        // minSupportVersion of 3 is stored as the integer 3 at position 8.
        supportSQLiteStatement.bindLong(8, companyInfoDbBean.getMinSupportVersion());
        if (companyInfoDbBean.getLoginUrl() == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, companyInfoDbBean.getLoginUrl());
        }
        String companyImg = companyInfoDbBean.companyImg;
        if (companyImg == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, companyImg);
        }
        supportSQLiteStatement.bindLong(11, companyInfoDbBean.getFeature());
        if (companyInfoDbBean.getAppAuthUrl() == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, companyInfoDbBean.getAppAuthUrl());
        }
        supportSQLiteStatement.bindLong(13, companyInfoDbBean.getSupportAppAuthUrlVersion());
        if (companyInfoDbBean.getAbilities() == null) {
            supportSQLiteStatement.bindNull(14);
        } else {
            supportSQLiteStatement.bindString(14, companyInfoDbBean.getAbilities());
        }
        // vehicleBrandId is bound at position 15. This is the column that CompanyInfoDaoImpl
        // filters on when it looks up a row by vehicle brand.
        if (companyInfoDbBean.getVehicleBrandId() == null) {
            supportSQLiteStatement.bindNull(15);
        } else {
            supportSQLiteStatement.bindString(15, companyInfoDbBean.getVehicleBrandId());
        }
        if (companyInfoDbBean.getPinYin() == null) {
            supportSQLiteStatement.bindNull(16);
        } else {
            supportSQLiteStatement.bindString(16, companyInfoDbBean.getPinYin());
        }
        if (companyInfoDbBean.getCarkeyCompanyId() == null) {
            supportSQLiteStatement.bindNull(17);
        } else {
            supportSQLiteStatement.bindString(17, companyInfoDbBean.getCarkeyCompanyId());
        }
        if (companyInfoDbBean.getBluetoothProtocol() == null) {
            supportSQLiteStatement.bindNull(18);
        } else {
            supportSQLiteStatement.bindString(18, companyInfoDbBean.getBluetoothProtocol());
        }
        // Position 19 is the last placeholder. Each call binds every position from 1 to 19, so no
        // value from the previous bean can carry over into the reused statement.
        if (companyInfoDbBean.getTorderenCompanyId() == null) {
            supportSQLiteStatement.bindNull(19);
        } else {
            supportSQLiteStatement.bindString(19, companyInfoDbBean.getTorderenCompanyId());
        }
    }
}
