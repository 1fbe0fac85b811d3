/*
 * Copies a CarInfo into a CarInfoDbBean through a Gson JSON round trip, so fields are matched by
 * their JSON names.
 */
package domain.mapper

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean
import com.oplus.carlink.domain.entity.control.CarInfo

object CarInfoDbMapper {

    fun toCarInfoDb(carInfo: CarInfo): CarInfoDbBean =
        Gson().let { it.fromJson(it.toJson(carInfo), CarInfoDbBean::class.java) }

}
