/*
 * Implements the car alert port by turning each call into a request through the inherited execute,
 * using the method name method_car_alert. Each method serializes its arguments with one shared
 * Gson instance into a JSON string, picks a fixed action name and calls execute, which waits at
 * most 5 seconds for the reply. Update, notify, dismiss and hide calls pass an empty block, so the
 * reply is dropped and they return Unit. Query calls parse the reply text with CarAlertsTypeToken
 * into a list of CalnoMex.
 */
package com.oplus.carlink.domain.port.calnomex

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexParam
import com.oplus.carlink.domain.entity.calnomex.CarInfoParam
import com.oplus.carlink.domain.entity.calnomex.DismissCalnoMexParam
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.calnomex.UpdateCalnoMexParam
import bridge.ProcessRequest

/**
 * 通过 ProcessRequest 调用 CalnoMex 动作的实现类
 */
class CalnoMexProcessor(processRequest: ProcessRequest) :
    AbstractCalnoMexActionExecutor(processRequest, "method_car_alert"), CalnoMexPort {

    /**
     * One instance is used both to build request parameters and to parse replies for every action.
     */
    private val gson = Gson()

    /**
     * Sends an empty parameter string; a reply slower than 5 seconds ends in the timeout exception
     * thrown by withTimeout.
     */
    override suspend fun hideSeedlingCard() = execute("action_hide_seedling_card", ""){}

    /**
     * 更新车联网消息状态
     */
    override suspend fun updateCalnoMexMessageStatus(status: Int, messageIds: List<Int>) =
        execute(
            "action_update_car_alert_message_status",
            gson.toJson(UpdateCalnoMexParam(messageIds = messageIds, messageStatus = status))
        ){}

    /**
     * 根据状态和消息状态列表获取车联网消息列表
     */
    override suspend fun getCarAlertsByStatusAndMessageStatus(
        status: Int,
        messageStatuses: List<Int>
    ): List<CalnoMex> {
        // Both filters travel in one JSON object, so status 1 with statuses [0, 2] becomes a
        // single parameter string.
        val json = gson.toJson(
            CalnoMexParam(
                status = status,
                messageStatuses = messageStatuses
            )
        )
        return execute(
            "action_get_car_alerts_by_status_and_message_status",
            json
        )
        {
            // The text parsed here is the reply, or "{}" when the request returned null.
            gson.fromJson(it, CarAlertsTypeToken)
        }
    }

    /**
     * 更新车联网消息列表
     */
    override suspend fun updateCarAlerts(carAlerts: List<CalnoMex>) {
        // The whole list is sent as one JSON array.
        val json = gson.toJson(carAlerts)
        return execute(
            "action_update_car_alerts",
            json
        ){}
    }

    /**
     * 通知车联网消息事件
     */
    override suspend fun notifyCalnoMexEvent(event: Int, messageIds: List<Int>) {
        // The event code goes in the messageStatus field of UpdateCalnoMexParam, the same payload
        // shape as a status update; only the action name differs.
        return execute(
            "action_notify_car_alert_event",
            gson.toJson(
                UpdateCalnoMexParam(
                    messageStatus = event,
                    messageIds = messageIds
                )
            )
        ){}
    }

    /**
     * 查询车联网警告消息列表
     */
    override suspend fun getWarningCarAlerts(): List<CalnoMex> = execute(
        "action_get_warning_car_alerts",
        ""
    ){
        // Same parsing as the other queries; this action sends no parameters.
        gson.fromJson(it, CarAlertsTypeToken)
    }

    /**
     * 查询车联网消息列表
     */
    override suspend fun getCarAlertsByMessageStatus(): List<CalnoMex> = execute(
        "action_get_car_alerts",
        ""
    ) {
        // Shares its name with the filtered overload below but sends an empty parameter string.
        gson.fromJson(it, CarAlertsTypeToken)
    }

    /**
     * 根据消息状态列表获取车联网消息列表
     */
    override suspend fun getCarAlertsByMessageStatus(messageStatuses: List<Int>): List<CalnoMex> {
        // Shadows the parameter, so from here the name holds JSON text such as [1,3].
        val messageStatuses = gson.toJson(messageStatuses)
        return execute(
            "action_get_car_alerts_by_message_status",
            messageStatuses
        ) {
            gson.fromJson(it, CarAlertsTypeToken)
        }
    }

    /**
     * 消除车联网消息列表
     */
    override suspend fun dismissCarAlerts(type: DismissSourceType, carAlerts: List<CalnoMex>) {
        // The dismiss source type and the alerts go together in one DismissCalnoMexParam object.
        return execute(
            "action_dismiss_car_alerts",
            gson.toJson(
                DismissCalnoMexParam(
                    type = type,
                    carAlerts = carAlerts
                )
            )
        ) {}
    }

    /**
     * 查询车联网警告消息列表（根据公司和车辆信息）
     */
    override suspend fun getWarningCarAlertsByCompanyId(
        companyId: String,
        carId: String
    ): List<CalnoMex> {
        // Company and car identifiers are combined into one CarInfoParam object.
        return execute(
            "action_get_warning_car_alerts_by_company_id",
            gson.toJson(
                CarInfoParam(
                    companyId = companyId,
                    carId = carId
                )
            )
        ) {
            gson.fromJson(it, CarAlertsTypeToken)
        }
    }
}
