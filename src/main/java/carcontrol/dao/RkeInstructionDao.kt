package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean

interface RkeInstructionDao {
    fun countByVin(vin: String): Int

    fun insertAll(list: List<RkeInstructionDbBean>)

    fun insert(bean: RkeInstructionDbBean)

    /**
     * Both queryByVehicle and queryByVin are keyed by a vin.
     */
    fun queryByVehicle(vin: String): List<RkeInstructionDbBean>

    fun queryByVin(vin: String): List<RkeInstructionDbBean>

    /**
     * queryById and queryByCode may return null when no row matches.
     */
    fun queryById(id: String): RkeInstructionDbBean?

    fun queryByCode(code: String): RkeInstructionDbBean?
}
