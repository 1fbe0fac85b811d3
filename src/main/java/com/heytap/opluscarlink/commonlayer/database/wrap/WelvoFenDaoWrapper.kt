/*
 * Implements WelvoFenDao by forwarding each call to the wrapped dao through runOrDefault, so
 * callers keep the same interface; nullable package name, car id, ssoid, company id and bean
 * arguments pass through unchanged.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import welvofen.WelvoFenDao
import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean

/**
 * @see WelvoFenDao
 */
class WelvoFenDaoWrapper(private val dao: WelvoFenDao) : WelvoFenDao {

    /**
     * Each method passes its DAO call to runOrDefault with a value of the return type: 0 for delete
     * counts, 0L for row ids.
     */
    override fun deleteWelvoFenByPackageName(packageName: String?): Int {
        return runOrDefault({ dao.deleteWelvoFenByPackageName(packageName) }, 0)
    }

    override fun deleteWelvoFenWithCarId(carId: String?): Int {
        // Passes carId as a named argument, matching the dao parameter name.
        return runOrDefault({ dao.deleteWelvoFenWithCarId(carId = carId) }, 0)
    }

    override fun insertOrUpdateWelvoFen(welvoFenDbBean: WelvoFenDbBean?): Long {
        return runOrDefault({ dao.insertOrUpdateWelvoFen(welvoFenDbBean) }, 0L)
    }

    override fun getWelvoFenDbBeanListBySsoid(ssoid: String?): List<WelvoFenDbBean> {
        // Both list queries pair with an empty mutable list, a non-null value fitting their List
        // return type.
        return runOrDefault({ dao.getWelvoFenDbBeanListBySsoid(ssoid) }, mutableListOf())
    }

    override fun deleteWelvoFenWithCompanyId(companyId: String?): Int {
        return runOrDefault({ dao.deleteWelvoFenWithCompanyId(companyId) }, 0)
    }

    override fun getWelvoFenDbBeanList(): List<WelvoFenDbBean> {
        return runOrDefault(
            {
                dao.getWelvoFenDbBeanList()
            },
            mutableListOf()
        )
    }
}
