/*
 * Whatever the error, including null, detaches the task's user-agreement listener from its
 * carStateManager.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

internal class AgreementErrorCallback(
    private val task: ShowCtaTask,
    private val userAgreementListener: UserAgreementListener
) : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        task.carStateManager.removeObserver(userAgreementListener)
    }
}
