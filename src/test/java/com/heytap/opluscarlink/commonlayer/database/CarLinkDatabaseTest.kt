/*
 * Exercises the app's Room database through its DAOs and one schema migration. The first two tests
 * share the instance from CarLinkDatabase.getInstance and use rows built by the car and errorCode
 * helpers. They check inserts and reads, a delete by company and account, replacement of error
 * codes by code, and a null read for an unknown company. The third test builds a bare version-13
 * CarInfo table in an unnamed SQLite database. It inserts a row without companyId, runs
 * MIGRATION_13_14 on it directly and reads the row back.
 */
package com.heytap.opluscarlink.commonlayer.database

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.ErrorCodeDbBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarLinkDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Fills every field a car row needs, with the account fixed at sso1. The cars below differ
     * only in id and controlType, so the company delete's result depends on controlType alone.
     */
    private fun car(carId: String, companyId: String, controlType: String) = CarInfoDbBean().apply {
        this.carId = carId
        this.companyId = companyId
        ssoid = "sso1"
        name = "car $carId"
        typeName = "type"
        image = ""
        powerType = "EV"
        this.controlType = controlType
        instructionList = listOf(CarInfoDbBean.Instruction().apply { instruction = "LOCK" })
    }

    /**
     * Builds an error-code row in which only code and tips vary between calls.
     */
    private fun errorCode(code: Int, tips: String) = ErrorCodeDbBean().apply {
        this.code = code
        this.tips = tips
        breenoTips = ""
        type = "t"
        desc = "d"
        remark = "r"
    }

    @Test
    fun storesAndReadsCarsThroughTheAppDatabase() {
        val db = CarLinkDatabase.getInstance(context)
        db.carInfoDao().insertCarInfoList(listOf(car("c1", "brand", "cloud"), car("c2", "brand", "rke")))

        // The rows are sorted by carId so the check does not depend on the order the DAO returns
        // them in.
        val cars = db.carInfoDao().getCarInfoList()!!.sortedBy { it.carId }
        assertEquals(listOf("c1", "c2"), cars.map { it.carId })
        assertEquals("LOCK", cars[0].instructionList!!.single().instruction)

        // Deleting a company's cars for an account removes only the local and cloud controlled ones.
        assertEquals(1, db.carInfoDao().deleteCarInfoByCompanyID("brand", "sso1"))
        // The one deleted row was c1, the cloud-controlled car, so only the rke car c2 remains.
        assertEquals(listOf("c2"), db.carInfoDao().getCarInfoList()!!.map { it.carId })
    }

    @Test
    fun errorCodesAreReplacedByCodeAndUnknownCompaniesReadAsNull() {
        val dao = CarLinkDatabase.getInstance(context).errorCodeDao()
        dao.insertErrorCodeList(listOf(errorCode(22000, "old")))
        // The second insert uses the same code, 22000. It replaces the first row instead of adding
        // one, so a single tips value, new, is read back.
        dao.insertErrorCodeList(listOf(errorCode(22000, "new")))
        assertEquals(listOf("new"), dao.getErrorCodeList()!!.map { it.tips })

        // An unknown company id reads as null, not as an empty list.
        assertNull(CarLinkDatabase.getInstance(context).companyInfoDao().getCompanyInfoListById("none"))
    }

    /** A version-13 car saved without a company is kept when CarInfo gets its new key. */
    @Test
    fun upgradeFrom13KeepsACarWithoutCompany() {
        // Opens an unnamed, in-memory database at version 13 whose callbacks do nothing. The table
        // created below is therefore the only schema present, and Room's own setup never runs on
        // it.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(null)
                .callback(object : SupportSQLiteOpenHelper.Callback(13) {
                    override fun onCreate(db: SupportSQLiteDatabase) {}
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val db = helper.writableDatabase
        // CarInfo as it stood at version 13: carId alone is the primary key, and companyId and
        // ssoid are nullable.
        db.execSQL("CREATE TABLE CarInfo (carId TEXT NOT NULL, name TEXT NOT NULL, typeName TEXT NOT NULL, image TEXT NOT NULL, powerType TEXT NOT NULL, typeCode TEXT , license TEXT , vin TEXT , engineNumber TEXT ,tankCapacity TEXT , bluetoothName TEXT , controlType TEXT , companyId TEXT , feature INTEGER NOT NULL DEFAULT 0, isCurrentCar INTEGER NOT NULL DEFAULT 0, isSupport INTEGER NOT NULL DEFAULT 1, instructionList TEXT, code2MessageList TEXT, openId TEXT, extension TEXT, associatedCarId TEXT, ssoid TEXT, PRIMARY KEY(carId))")
        // companyId and ssoid are left out of the insert, so this row holds NULL in both.
        db.execSQL("INSERT INTO CarInfo (carId, name, typeName, image, powerType) VALUES ('c1', 'car c1', 'type', '', 'EV')")

        CarLinkDatabase.MIGRATION_13_14.migrate(db)

        db.query("SELECT carId, companyId, ssoid FROM CarInfo").use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            // Column 1 is companyId. The migration kept the row and turned its NULL into an empty
            // string.
            assertEquals("", cursor.getString(1))
        }
        helper.close()
    }
}
