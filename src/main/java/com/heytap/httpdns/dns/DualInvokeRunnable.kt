package com.heytap.httpdns.dns

/**
 * 依次调用两个函数的 Runnable，
 * 可以用来在一个 Runnable 中合并执行两个函数。
 *
 * @property first 第一个要执行的函数
 * @property second 第二个要执行的函数
 */
class DualInvokeRunnable(
    private val first: () -> Unit,
    private val second: () -> Unit
) : Runnable {
    /**
     * second runs only if first returns normally. An exception from first skips it.
     */
    override fun run() {
        first()
        second()
    }
}
