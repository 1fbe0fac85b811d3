/*
 * Pushes one JSON payload to every cached card that shares the given card's service id and service
 * instance id. Widget codes of those cards that appear among plain channel names are sent in a
 * single batch when there are more than one. If the batch returns true, those cards are dropped.
 * Each card still left is updated on its own through the model.
 */
package com.oplus.pantanal.seedling.update

import com.oplus.channel.client.ChannelClientHelper
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.util.Logger
import com.oplus.pantanal.seedling.util.SeedlingCardUtils
import org.json.JSONObject

/**
 * Being a function of WelvoFenCheckModel, it can be passed anywhere such a callback is expected;
 * the card, data and options are fixed when it is built.
 */
internal class CardUpdateTask(
    private val card: SeedlingCard,
    private val data: JSONObject,
    private val options: SeedlingCardOptions,
) : (WelvoFenCheckModel) -> Unit {
    override fun invoke(model: WelvoFenCheckModel) {
        val serviceId = card.serviceId
        val serviceInstanceId = card.serviceInstanceId
        var cardList: List<SeedlingCard> =
            model.cache.cardMap[serviceId]?.filter { it.serviceInstanceId == serviceInstanceId } ?: ArrayList()
        Logger.i(
            "SEEDLING_SUPPORT_SDK(3000001)_SeedlingCardCache",
            "querySeedlingCardListInternal serviceId=$serviceId,serviceInstanceId=$serviceInstanceId,size=${cardList.size},$cardList"
        )

        val clientNames = model.mChannelMap.keys
        val superClientNames = model.mSuperChannelMap.keys
        // Names in both maps are excluded; for example, channel keys {a,b,c} with super keys {b}
        // leave {a,c}.
        val valueClientNames = if (superClientNames.isEmpty()) clientNames.toSet() else clientNames.filter { it !in superClientNames }.toSet()
        val widgetCodeList = cardList.map { it.widgetCode }
        val supportWidgetCodeList = widgetCodeList.filter { it in valueClientNames }
        // Several cards on plain channels are sent in one batch call; on success they are skipped below
        if (supportWidgetCodeList.size > 1) {
            val supportUpdateCard = cardList.first()
            // Wrapping the call lets a thrown error count as a failed batch instead of ending the
            // update.
            val result = runCatching {
                Logger.d("SEEDLING_SUPPORT_SDK(3000001)", "updateDataByCard serviceId:$serviceId clientName:${supportUpdateCard.clientName}")
                ChannelClientHelper.clientLazy.value.sendBatch(
                    clientName = supportUpdateCard.clientName,
                    widgetCodes = supportWidgetCodeList,
                    data = model.mDataProcessor.buildByteData(
                        uiCard = supportUpdateCard.copy(cardId = -1),
                        data = data,
                        options = options,
                    )
                ).also { batchCallResult ->
                    Logger.d("SEEDLING_SUPPORT_SDK(3000001)", "updateDataByCard serviceId:$serviceId widgetCodeList:$supportWidgetCodeList batchCallResult:$batchCallResult")
                }
            }
            result.exceptionOrNull()?.let { Logger.e("SEEDLING_SUPPORT_SDK(3000001)", "updateDataByCard serviceId:$serviceId widgetCodeList:$supportWidgetCodeList error:${it.message}") }
            // A false result or an exception leaves cardList whole, so those cards are retried one
            // by one below.
            result.getOrDefault(false).takeIf { it }?.let { cardList = cardList.filter { card -> card.widgetCode !in supportWidgetCodeList } }
        }
        // Each card gets its own byte data, and a failure on one is logged without stopping the
        // rest.
        cardList.forEach { uiCard: SeedlingCard ->
            runCatching {
                model.updateCard(uiCard, model.mDataProcessor.buildByteData(uiCard, data, options))
            }.onFailure { error ->
                Logger.e("SEEDLING_SUPPORT_SDK(3000001)", "updateDataByCard card:${SeedlingCardUtils.cardInfo(uiCard)} error:${error.message}")
            }
        }
    }
}
