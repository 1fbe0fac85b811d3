/*
 * Declares what callers get from the app database: eight DAO accessors, one per table group, and
 * two runInTransaction overloads that take the work to run as a body.
 */
package database

import app.calnomex.data.CalnoMexDao
import car.fusion.data.RecordDao
import carcontrol.dao.CarInfoDao
import carcontrol.dao.CompanyInfoDao
import carcontrol.dao.ErrorCodeDao
import carcontrol.dao.RkeInstructionDao
import carcontrol.dao.SkillConfigDao
import welvofen.WelvoFenDao
import java.util.concurrent.Callable

/**
 * The app's database (carlink.db) as its callers see it: its DAOs and its transactions.
 */
interface CarAlertDatabase {
    fun calnoMexDao(): CalnoMexDao

    fun carFusionDataDao(): RecordDao

    fun welvoFenDao(): WelvoFenDao

    fun rkeInstructionDao(): RkeInstructionDao

    fun skillConfigDao(): SkillConfigDao

    fun errorCodeDao(): ErrorCodeDao

    fun carInfoDao(): CarInfoDao

    fun companyInfoDao(): CompanyInfoDao

    /**
     * The Callable overload returns the body's result typed as V, and the Runnable overload takes
     * bodies that return nothing.
     */
    fun <V> runInTransaction(body: Callable<V>): V

    fun runInTransaction(body: Runnable)
}
