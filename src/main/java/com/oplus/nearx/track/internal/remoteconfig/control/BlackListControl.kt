/*
 * Subscribes to a remote configuration list of event blacklist entries chosen by app id and domain
 * flag, and ends that subscription on release. The product info from CloudProductInfoHelper goes
 * to BaseControl, which supplies control and productInfo. subscribeControl keeps the returned
 * Disposable so that release, after the base release, can dispose it.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.CloudProductInfoHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.logger

class BlackListControl(appId: Long, foreignDomain: Boolean) :
    BaseControl(CloudProductInfoHelper.getBlackEventProductInfo(appId, foreignDomain)) {

    /**
     * Set only by subscribeControl and cleared by release.
     */
    private var disposable: Disposable? = null

    override fun getConfigParserClazz(): Class<*> {
        return EventBlackEntity::class.java
    }

    override fun release() {
        super.release()
        // Nulling after dispose makes a second release a no-op, and any exception from dispose is
        // swallowed.
        try {
            disposable?.dispose()
            disposable = null
        } catch (e: Throwable) {
        }
    }

    override fun subscribeControl(subscriber: (Any) -> Unit) {
        // The config code selects the list, the subscription runs on the IO scheduler, an empty
        // list is set as the default value, and errors are only logged.
        disposable = control.from(productInfo.configCode).defaultValue(emptyList<EventBlackEntity>())
            .observableList<EventBlackEntity>(EventBlackEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber, onError = { error ->
                logger.d(TAG, "subscribe error: ${error.message}")
            })
    }

    companion object {
        private const val TAG = "BlackListControl"
    }
}
