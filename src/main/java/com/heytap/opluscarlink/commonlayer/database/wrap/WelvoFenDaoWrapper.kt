package com.heytap.opluscarlink.commonlayer.database.wrap

import androidx.core.util.h_2
import welvofen.WelvoFenDao
import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean

/**
 * @see WelvoFenDao
 */
class WelvoFenDaoWrapper(private val dao: WelvoFenDao) : WelvoFenDao {

    /**
     * Each method passes its DAO call to h_2.wrap with a value of the return type: 0 for delete
     * counts, 0L for row ids.
     */
    override fun deleteWelvoFenByPackageName(packageName: String?): Int {
        return h_2.wrap({ dao.deleteWelvoFenByPackageName(packageName) }, 0)
    }

    override fun deleteWelvoFenWithCarId(carId: String?): Int {
        return h_2.wrap({ dao.deleteWelvoFenWithCarId(carId = carId) }, 0)
    }

    override fun insertOrUpdateWelvoFen(welvoFenDbBean: WelvoFenDbBean?): Long {
        return h_2.wrap({ dao.insertOrUpdateWelvoFen(welvoFenDbBean) }, 0L)
    }

    override fun getWelvoFenDbBeanListBySsoid(ssoid: String?): List<WelvoFenDbBean> {
        // The list passed is created anew on every call, so no two callers share one.
        return h_2.wrap({ dao.getWelvoFenDbBeanListBySsoid(ssoid) }, mutableListOf())
    }

    override fun deleteWelvoFenWithCompanyId(companyId: String?): Int {
        return h_2.wrap({ dao.deleteWelvoFenWithCompanyId(companyId) }, 0)
    }

    override fun getWelvoFenDbBeanList(): List<WelvoFenDbBean> {
        return h_2.wrap(
            {
                dao.getWelvoFenDbBeanList()
            },
            mutableListOf()
        )
    }
}
