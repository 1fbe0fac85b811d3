/*
 * Declares storage for WelvoFenDbBean rows: callers insert or update one row, list all rows or
 * those of one ssoid, and delete rows by package name, car id or company id, each returning a
 * count or id.
 */
package welvofen

import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean

/**
 * The Bluetooth car-key table (WelvoFen).
 */
interface WelvoFenDao {
    fun deleteWelvoFenByPackageName(packageName: String?): Int

    fun deleteWelvoFenWithCarId(carId: String?): Int

    fun insertOrUpdateWelvoFen(welvoFenDbBean: WelvoFenDbBean?): Long

    fun getWelvoFenDbBeanListBySsoid(ssoid: String?): List<WelvoFenDbBean>

    fun deleteWelvoFenWithCompanyId(companyId: String?): Int

    fun getWelvoFenDbBeanList(): List<WelvoFenDbBean>
}
