/*
 * Defines the Room database that stores car, company, instruction, alert and related tables, with
 * the schema migrations from version 1 up to 20 and a process-wide singleton. getInstance creates
 * the database once under a lock by calling buildDatabase, wraps it in a CarDatabaseWrapper and
 * publishes it through a volatile field, so later calls return it without locking. buildDatabase
 * registers every migration, and Room chains them to move a stored database up one version at a
 * time. Most migrations wrap their SQL in try/catch and only log failures, so a failing statement
 * does not stop the upgrade, but the statements after it in the same block are skipped.
 */
package com.heytap.opluscarlink.commonlayer.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import database.CarAlertDatabase;

import com.oplus.carlink.domain.utils.LogUtils2;

import app.carcontrol.data.CarDatabaseWrapper;


/**
 * Abstract, so instances come only from Room.databaseBuilder in buildDatabase; the
 * CarAlertDatabase role is served to callers through the wrapper that getInstance returns.
 */
public abstract class CarLinkDatabase extends RoomDatabase implements CarAlertDatabase {
    /**
     * File name Room uses for the database in the app's database directory; changing it opens a
     * new, empty database instead of upgrading the old one.
     */
    private static final String DATABASE_NAME = "carlink.db";
    /**
     * Used only in the log line of buildDatabase; it does not itself set the schema version Room
     * opens.
     */
    private static final int DB_VERSION_20 = 20;
    private static final String TAG = "CarLinkDatabase";
    /**
     * Volatile so that the unlocked null check in getInstance sees a wrapper whose database was
     * already set by the thread that published it.
     */
    public static volatile CarDatabaseWrapper instance;
    /**
     * Monitor held while the single instance is created, so two threads arriving at once do not
     * build two databases.
     */
    public static final Object lock = new Object();

    /**
     * Unlike most later steps, this one has no try/catch, so a failing ALTER propagates out of
     * migrate.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 1 to 2");
            database.execSQL("ALTER TABLE WelvoFen  ADD COLUMN ssoid TEXT");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 2 to 3");
            database.execSQL("CREATE TABLE IF NOT EXISTS CarInfo (carId TEXT NOT NULL, name TEXT NOT NULL, typeName TEXT NOT NULL, image TEXT NOT NULL, powerType TEXT NOT NULL, typeCode TEXT , license TEXT , vin TEXT , engineNumber TEXT ,tankCapacity TEXT , bluetoothName TEXT , controlType TEXT , companyId TEXT ,PRIMARY KEY(carId))");
            database.execSQL("CREATE TABLE IF NOT EXISTS CompanyInfo (companyId TEXT NOT NULL, companyName TEXT NOT NULL, authUrl TEXT, grantType TEXT NOT NULL, controlType TEXT NOT NULL, thirdpartyPkg TEXT, companyImg TEXT NOT NULL, PRIMARY KEY(companyId))");
        }
    };

    /**
     * Runs the same ALTER as MIGRATION_1_2. On a database that already went through 1 to 2, SQLite
     * reports a duplicate column, which is logged here and ignored, so the step completes either
     * way.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 3 to 4");
            try {
                database.execSQL("ALTER TABLE WelvoFen ADD COLUMN ssoid TEXT");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "MIGRATION_3_4 exception " + e);
            }
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 4 to 5");
            // The statements run in order inside one try, so if one fails the later ones are
            // skipped. For example, if CarInfo.feature already exists, none of the four
            // CompanyInfo columns are added.
            try {
                // SQLite accepts a NOT NULL column in ADD COLUMN only with a non-null default;
                // existing rows get 0.
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN feature INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN appName TEXT");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN loginUrl TEXT");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN minSupportVersion INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN feature INTEGER NOT NULL DEFAULT 0");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 4_5 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 5 to 6");
            try {
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN isCurrentCar INTEGER NOT NULL DEFAULT 0");
                // Existing rows get isSupport = 1, while isCurrentCar starts at 0 for them.
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN isSupport INTEGER NOT NULL DEFAULT 1");
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN instructionList TEXT");
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN code2MessageList TEXT");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 5 to 6 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 6 to 7");
            try {
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN openId TEXT");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 6 to 7 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 7 to 8");
            try {
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN appAuthUrl TEXT");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN supportAppAuthUrlVersion INTEGER NOT NULL DEFAULT 0");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 7_8 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 8 to 9");
            try {
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN abilities TEXT");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN vehicleBrandId TEXT");
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN extension TEXT");
                // RkeInstruction is keyed on instruction alone here; MIGRATION_12_13 rebuilds it
                // with a key of carId and instruction.
                database.execSQL("CREATE TABLE IF NOT EXISTS RkeInstruction (instruction TEXT NOT NULL, carId TEXT NOT NULL, functionId TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 0, protocol TEXT NOT NULL, skillConfStyle TEXT NOT NULL, actionConf TEXT, resultConf TEXT , rangeConf TEXT , PRIMARY KEY(instruction))");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 8_9 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 9 to 10");
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS ErrorCode (code INTEGER NOT NULL DEFAULT 0, tips TEXT NOT NULL, breenoTips TEXT NOT NULL, type TEXT NOT NULL, _desc TEXT NOT NULL, remark TEXT NOT NULL, PRIMARY KEY(code))");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 9_10 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            try {
                // IF NOT EXISTS lets this run on a database that already has the table. Rows are
                // keyed on the pair serial_id and company_id, so the same serial_id may appear
                // under different companies.
                database.execSQL("CREATE TABLE IF NOT EXISTS tab_car_alert (alert_id TEXT NOT NULL, message_type TEXT NOT NULL, sub_type TEXT NOT NULL, status INTEGER NOT NULL, message_id TEXT NOT NULL, message_title TEXT NOT NULL, message_content TEXT NOT NULL, timestamp INTEGER NOT NULL, company_id TEXT NOT NULL, car_id TEXT, car_name TEXT, car_image TEXT, deeplink TEXT,serial_id TEXT NOT NULL,message_type_name TEXT NOT NULL,sub_type_name TEXT NOT NULL,car_alert_message_status INTEGER NOT NULL,flags INTEGER NOT NULL, PRIMARY KEY(serial_id, company_id))");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 10_11 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 11 to 12");
            try {
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN associatedCarId TEXT");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 11 to 12 drop error " + e);
            }
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            // Uses two separate try blocks, so failing to add CarInfo.ssoid does not stop the
            // RkeInstruction rebuild, and the reverse.
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 12 to 13");
            try {
                database.execSQL("ALTER TABLE CarInfo ADD COLUMN ssoid TEXT");
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "migration 12 to 13 add ssoid column success");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 12 to 13 dd ssoid error " + e);
            }
            try {
                // SQLite cannot change a primary key in place, so the table is rebuilt. A copy is
                // created with the composite key, the rows are copied, the original is dropped and
                // the copy is renamed.
                database.execSQL("CREATE TABLE IF NOT EXISTS RkeInstructionTmp (instruction TEXT NOT NULL, carId TEXT NOT NULL, functionId TEXT NOT NULL, type INTEGER NOT NULL DEFAULT 0, protocol TEXT NOT NULL, skillConfStyle TEXT NOT NULL, actionConf TEXT, resultConf TEXT , rangeConf TEXT , PRIMARY KEY(carId,instruction))");
                // No key conflict can occur here, because old rows were unique on instruction and
                // so are also unique on (carId, instruction).
                database.execSQL("INSERT INTO RkeInstructionTmp (instruction,carId,functionId,type,protocol,skillConfStyle,actionConf,resultConf,rangeConf) select instruction,carId,functionId,type,protocol,skillConfStyle,actionConf,resultConf,rangeConf from RkeInstruction");
                // The drop must come before the rename, because renaming to a name that is still
                // in use fails.
                database.execSQL("DROP TABLE RkeInstruction");
                database.execSQL("ALTER TABLE RkeInstructionTmp RENAME TO RkeInstruction");
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "migration 12 to 13 RkeInstruction success");
            } catch (Exception e2) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "migration 12 to 13 RkeInstruction error " + e2);
            }
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            try {
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "migration 13 to 14 start migration");
                // ssoid becomes NOT NULL and part of the new primary key. Null values are turned
                // into '' first, as are null companyId values, because the INSERT below copies the
                // value as given, and an explicit NULL is rejected.
                database.execSQL("UPDATE CarInfo set ssoid = '' where ssoid is null");
                database.execSQL("UPDATE CarInfo set companyId = '' where companyId is null");
                // The column list covers every CarInfo column added from MIGRATION_2_3 through
                // MIGRATION_12_13. The new key lets one carId appear once for each companyId and
                // ssoid pair.
                database.execSQL("CREATE TABLE IF NOT EXISTS CarInfoTmp (carId TEXT NOT NULL, companyId TEXT NOT NULL DEFAULT '', ssoid TEXT NOT NULL DEFAULT '', name TEXT NOT NULL, typeName TEXT NOT NULL, image TEXT NOT NULL, powerType TEXT NOT NULL, typeCode TEXT , license TEXT , vin TEXT , engineNumber TEXT ,tankCapacity TEXT , bluetoothName TEXT , controlType TEXT , feature INTEGER NOT NULL DEFAULT 0 ,isCurrentCar INTEGER NOT NULL DEFAULT 0 ,isSupport INTEGER NOT NULL DEFAULT 1 ,instructionList TEXT ,code2MessageList TEXT ,openId TEXT ,extension TEXT ,associatedCarId TEXT ,PRIMARY KEY(carId,companyId,ssoid))");
                // Columns are matched by name in both lists, so the order in which earlier ALTERs
                // appended columns to CarInfo does not matter. Old rows were unique on carId, so
                // the copy cannot conflict.
                database.execSQL("INSERT INTO CarInfoTmp (carId,companyId,ssoid,name,typeName,image,powerType,typeCode,license,vin,engineNumber,tankCapacity,bluetoothName,controlType,feature,isCurrentCar,isSupport,instructionList,code2MessageList,openId,extension,associatedCarId) select carId,companyId,ssoid,name,typeName,image,powerType,typeCode,license,vin,engineNumber,tankCapacity,bluetoothName,controlType,feature,isCurrentCar,isSupport,instructionList,code2MessageList,openId,extension,associatedCarId from CarInfo");
                // If any earlier statement in this block fails, execution jumps to the catch, so
                // neither the drop nor the later fusion table creation runs.
                database.execSQL("DROP TABLE CarInfo");
                database.execSQL("ALTER TABLE CarInfoTmp RENAME TO CarInfo");
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "migration 13 to 14 carInfo updated");
                // device_id is an autoincrement rowid key, so inserts that leave it out get a new,
                // never reused id. The three counter and time columns start at 0.
                database.execSQL("CREATE TABLE IF NOT EXISTS tab_car_fusion_data (device_id INTEGER primary key autoincrement, sso_id TEXT, car_name TEXT NOT NULL, car_image TEXT NOT NULL, offline_abilities TEXT, car_connect_data TEXT, car_control_data TEXT, bluetooth_car_key_data TEXT, nfc_car_key_data TEXT,private_nfc_car_key_data TEXT,show_time INTEGER NOT NULL DEFAULT 0,create_time INTEGER NOT NULL DEFAULT 0, show_count INTEGER NOT NULL DEFAULT 0)");
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "migration 13 to 14 tab_car_fusion_data created");
            } catch (Exception e) {
                // Logs the throwable itself rather than only its string, unlike the other steps.
                LogUtils2.logErrorWithThrowable(CarLinkDatabase.TAG, "migration 13_14 drop error ", e);
            }
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 14 to 15");
            try {
                // These two columns allow null, but existing rows and inserts that omit them get
                // 0.
                database.execSQL("ALTER TABLE WelvoFen ADD COLUMN add_to_wallet INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE WelvoFen ADD COLUMN from_car_control INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN pinYin TEXT");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN carkeyCompanyId TEXT");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "MIGRATION_14_15 exception " + e);
            }
        }
    };

    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            LogUtils2.logInfo(CarLinkDatabase.TAG, "DB upgrade from 15 to 16");
            try {
                // With DEFAULT '', existing rows read an empty string for the new columns rather
                // than null.
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN bluetoothProtocol TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE CompanyInfo ADD COLUMN torderenCompanyId TEXT DEFAULT ''");
                // The newlines in the SQL string are only whitespace to SQLite. The table is keyed
                // on carId and instruction, like the rebuilt RkeInstruction.
                database.execSQL("CREATE TABLE IF NOT EXISTS tb_skill_config (carId TEXT NOT NULL,\ninstruction TEXT NOT NULL,\ndisplayName TEXT,\nfunctionId TEXT,\nfuncName TEXT,\nPRIMARY KEY(carId, instruction))");
            } catch (Exception e) {
                LogUtils2.logErrorWithTag(CarLinkDatabase.TAG, "MIGRATION_15_16 exception " + e);
            }
        }
    };

    public static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            try {
                // From here on, failures are logged at debug level rather than as errors.
                database.execSQL("ALTER TABLE tab_car_alert ADD COLUMN deeplink_button TEXT DEFAULT ''");
            } catch (Exception e) {
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "MIGRATION_16_17 exception" + e);
            }
        }
    };

    public static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE tab_car_alert ADD COLUMN command TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE tab_car_alert ADD COLUMN control_button TEXT DEFAULT ''");
            } catch (Exception e) {
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "MIGRATION_17_18 exception" + e);
            }
        }
    };

    public static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            try {
                // Existing WelvoFen rows get state = 1.
                database.execSQL("ALTER TABLE WelvoFen ADD COLUMN state INTEGER NOT NULL DEFAULT 1");
            } catch (Exception e) {
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "MIGRATION_18_19 exception" + e);
            }
        }
    };

    public static final Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            try {
                // Both columns are added to the table created in MIGRATION_15_16. If the first
                // ALTER fails, the second is skipped.
                database.execSQL("ALTER TABLE tb_skill_config ADD COLUMN remoteControlConfig TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE tb_skill_config ADD COLUMN bluetoothControlConfig TEXT DEFAULT ''");
            } catch (Exception e) {
                LogUtils2.logDebugLong(CarLinkDatabase.TAG, "MIGRATION_19_20 exception" + e);
            }
        }
    };

    /**
     * Double-checked locking. The first check avoids taking the lock once the instance exists, and
     * the second stops a thread that waited on the lock from building a second database. Only the
     * context from the first successful call is used; later contexts are ignored.
     */
    public static CarAlertDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The database is built and set on the wrapper before the volatile write
                    // below, so no thread can see a wrapper without its database.
                    CarLinkDatabase database = buildDatabase(context);
                    CarDatabaseWrapper wrapper = new CarDatabaseWrapper();
                    wrapper.setDatabase(database);
                    instance = wrapper;
                }
            }
        }
        // The returned object is the CarDatabaseWrapper, not the CarLinkDatabase itself.
        return instance;
    }

    /**
     * Creates a new Room instance on every call. Only getInstance caches the result, so calling
     * this directly gives a separate database object over the same file.
     */
    public static CarLinkDatabase buildDatabase(Context context) {
        LogUtils2.logDebugLong(TAG, "buildDatabase DB_VERSION_CURRENT=" + DB_VERSION_20);
        // Each migration covers one pair of consecutive versions. Room chains them from the stored
        // version upward, for example 17 to 18, 18 to 19 and 19 to 20 for a database stored at
        // version 17.
        Migration[] migrations = {MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12,
                MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17,
                MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20};
        // Queries may run on the main thread; AUTOMATIC journal mode is resolved against the device
        // (write-ahead logging unless it is a low-RAM device).
        return Room.databaseBuilder(context, CarLinkDatabase.class, DATABASE_NAME)
                .addMigrations(migrations)
                .allowMainThreadQueries()
                .setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
                .build();
    }
}
