/*
 * Converts car alerts between the domain CalnoMex, with its nested Message and optional
 * CalnoMexCarInfo, and flat CarAlertDbBean rows, spreading the nested fields into columns on write
 * and regrouping them on read. Holds no state of its own: each read of allCarAlerts queries the
 * DAO again, and a batch write maps the whole list before a single DAO call. Status changes and
 * deletion both reach the DAO as status updates: updateMessageStatus writes a caller-given status,
 * and deleteCalnoMex writes status 3 through updateCarAlerts rather than removing a row.
 */
package carlink.repository

import android.util.Log
import com.heytap.opluscarlink.commonlayer.database.bean.caralert.CarAlertDbBean
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexCarInfo
import com.oplus.carlink.domain.entity.calnomex.Message
import app.calnomex.data.CalnoMexDao
import repository.CarAlertRepository

/**
 * Converts between the domain CalnoMex and CarAlertDbBean rows, with all storage handed to
 * CalnoMexDao.
 */
class CalnoMexRepositoryImpl(
    private val calnoMexDao: CalnoMexDao,
) : CarAlertRepository {
    /**
     * Every row yields a non-null carInfo, even when all its car columns are null, so an alert
     * saved without carInfo reads back with an empty CalnoMexCarInfo instead.
     */
    override val allCarAlerts: List<CalnoMex>
        get() = calnoMexDao.getCarAlerts().orEmpty().map { calnoMexDbBean ->
            CalnoMex(
                serialId = calnoMexDbBean.serialId!!,
                alertId = calnoMexDbBean.alertId!!,
                companyId = calnoMexDbBean.companyId!!,
                message = Message(
                    messageId = calnoMexDbBean.messageId!!,
                    messageType = calnoMexDbBean.messageType!!,
                    subType = calnoMexDbBean.subType!!,
                    messageTitle = calnoMexDbBean.messageTitle!!,
                    messageContent = calnoMexDbBean.messageContent!!,
                    messageTypeName = calnoMexDbBean.messageTypeName!!,
                    subTypeName = calnoMexDbBean.subTypeName!!,
                    status = calnoMexDbBean.status,
                    deeplink = calnoMexDbBean.deeplink,
                    deeplinkButton = calnoMexDbBean.deeplinkButton,
                ),
                timestamp = calnoMexDbBean.timestamp,
                carInfo = CalnoMexCarInfo(
                    carId = calnoMexDbBean.carId,
                    carName = calnoMexDbBean.carName,
                    carImage = calnoMexDbBean.carImage,
                    command = calnoMexDbBean.command,
                    controlButton = calnoMexDbBean.controlButton,
                ),
                calnoMexMessageStatus = calnoMexDbBean.calnoMexMessageStatus,
                flags = calnoMexDbBean.flags,
            )
        }

    /**
     * Logs every alert before any conversion, then stores the whole batch with one DAO call; an
     * empty list still reaches the DAO, as an empty list.
     */
    override fun insertOrUpdateCarAlerts(calnoMexList: ArrayList<CalnoMex>) {
        // Flags are logged in base 2, so a flags value of 5 prints as 101, which shows which bits
        // are set.
        calnoMexList.forEach { calnoMex ->
            Log.d(TAG, "insertOrUpdateCalnoMex ${calnoMex.serialId} ${calnoMex.alertId} " +
                "flags = ${calnoMex.flags.toString(2)}")
        }

        // The nested message and the optional carInfo become one row; when carInfo is null, each
        // ?. yields null, so all five car columns are stored as null.
        val calnoMexListDbBean = calnoMexList.map { calnoMex ->
            CarAlertDbBean(
                alertId = calnoMex.alertId,
                carId = calnoMex.carInfo?.carId,
                carName = calnoMex.carInfo?.carName,
                carImage = calnoMex.carInfo?.carImage,
                command = calnoMex.carInfo?.command,
                controlButton = calnoMex.carInfo?.controlButton,
                messageId = calnoMex.message.messageId,
                messageType = calnoMex.message.messageType,
                subType = calnoMex.message.subType,
                messageTitle = calnoMex.message.messageTitle,
                messageContent = calnoMex.message.messageContent,
                messageTypeName = calnoMex.message.messageTypeName,
                subTypeName = calnoMex.message.subTypeName,
                status = calnoMex.message.status,
                timestamp = calnoMex.timestamp,
                serialId = calnoMex.serialId,
                deeplink = calnoMex.message.deeplink,
                deeplinkButton = calnoMex.message.deeplinkButton,
                // Alerts without a message status are stored with status 1
                calnoMexMessageStatus = calnoMex.calnoMexMessageStatus ?: 1,
                flags = calnoMex.flags,
                companyId = calnoMex.companyId,
            )
        }
        // A null calnoMexMessageStatus is not kept: it is stored as 1 and reads back as 1.
        calnoMexDao.insertOrUpdateCalnoMex(calnoMexListDbBean.toMutableList())
    }

    /**
     * Passes the status through unchanged and unlogged; the row is matched by companyId together
     * with serialId, so the same serialId under a different companyId is not touched.
     */
    override fun updateMessageStatus(status: Int, companyId: String, serialId: String) {
        calnoMexDao.updateCalnoMexById(status, companyId, serialId)
    }

    /**
     * Deletion is keyed by companyId and alertId, while updateMessageStatus is keyed by companyId and
     * serialId.
     */
    override fun deleteCalnoMex(companyId: String, alertId: String) {
        // Only the status column is changed, so the row is kept.
        calnoMexDao.updateCarAlerts(
            // Message status written for a deleted alert
            calnoMexMessageStatus = 3,
            companyId = companyId,
            alertId = alertId,
        )
    }

    /**
     * The log tag names the repository interface rather than this class.
     */
    companion object {
        private const val TAG = "CarAlertRepository"
    }
}
