/*
 * Exposes a config query as an observable that re-runs the query whenever the config's trace
 * reaches a state worth reporting. queryEntities registers this executor with the trace, which
 * calls invoke with each new state. Both invoke and the subscribe step go through invokeAndSet,
 * which emits the config code and records that an event fired. The map step then runs realQuery on
 * the io scheduler and raises an error when it yields null. The second lambda given to
 * Observable.create unregisters the executor from the trace.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.bean.isExist
import com.heytap.nearx.cloudconfig.bean.isFailed
import com.heytap.nearx.cloudconfig.bean.isSuccess
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnErrorSubscriber
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import com.heytap.nearx.cloudconfig.observable.Scheduler
import java.util.concurrent.atomic.AtomicBoolean

internal class ObservableQueryExecutor<T>(private val cloudConfig: CloudConfigCtrl, configCode: String) :
    QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, OnErrorSubscriber {

    /**
     * Becomes true after the first emission; from then on, exist and failed states no longer
     * trigger first-time emissions from invoke.
     */
    private val firedEvent: AtomicBoolean = AtomicBoolean(false)

    private val trace = cloudConfig.trace(configCode)

    private val observable = Observable.create<String>(object : OnSubscribe<String> {
        override fun call(subscriber: (String) -> Unit) {
            // On subscribe, an emission happens at once only if the trace already holds a state
            // usable in the current init phase; otherwise emissions come from invoke.
            val state = trace.state
            if (cloudConfig.isInitialized) {
                if (state.isExist() || state.isFailed()) {
                    invokeAndSet("onConfigSubscribed, fireEvent user localResult ${trace.errorInfo()}")
                }
            } else {
                if (state.isSuccess() || state.isFailed()) {
                    invokeAndSet("onConfigSubscribed, fireEvent with netResult $state")
                } else {
                    cloudConfig.logger.d(TAG, "onConfigSubscribed, wait for Init ...")
                }
            }
        }
    }, {
        trace.unregisterObserver(this@ObservableQueryExecutor)
        cloudConfig.logger.d(TAG, "onDisposed, unregister current observable ... ")
    })

    private fun invokeAndSet(message: String) {
        observable.invoke(configCode)
        firedEvent.set(true)
        cloudConfig.logger.d(TAG, message)
    }

    override fun onError(e: Throwable) {
        observable.onError(e)
    }

    override fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R {
        val trace = trace
        trace.registerObserver(this)
        // The returned Observable is cast unchecked to R, so callers must ask for an observable
        // type.
        return observable.observeOn(Scheduler.io()).map({
            realQuery<Any>(queryParams, adapter) ?: kotlin.run {
                // A null query result is sent as an error to subscribers, and the map step yields
                // null.
                onError(IllegalStateException("未匹配到符合条件的数据"))
                null
            }
        }) as R
    }

    override fun invoke(state: Int) {
        // Success and exception states emit every time they arrive; other states can emit only
        // once, and only after the controller is initialized.
        if (state.isSuccess() || trace.isException(state)) {
            invokeAndSet("onConfigChanged, fireEvent with state: ${trace.errorInfo()}...")
        } else {
            if (cloudConfig.isInitialized && !firedEvent.get()) {
                // A local "exist" state emits only when fireUntilFetched is false; otherwise the
                // executor waits for a fetched state.
                if (state.isExist() && !cloudConfig.fireUntilFetched) {
                    invokeAndSet("onConfigLoaded, fireEvent for first time, state: ${trace.errorInfo()}")
                } else if (state.isFailed()) {
                    invokeAndSet("onConfigFailed, fireEvent for first time, state: ${trace.errorInfo(true)}")
                } else cloudConfig.logger.d(
                    TAG,
                    "onConfigStateChanged, " + " need not fireEvent, state: ${trace.errorInfo()}"
                )

            } else {
                cloudConfig.logger.d(
                    TAG,
                    "onConfigStateChanged, " + " needn't fireEvent, state: ${trace.errorInfo()}"
                )
            }
        }
    }

}
