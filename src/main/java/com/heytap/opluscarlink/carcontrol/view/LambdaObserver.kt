package com.heytap.opluscarlink.carcontrol.view

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// 将一个函数封装为 Observer
class LambdaObserver<T>(
    private val function: (T) -> Unit // 被封装的函数
) : Observer<T>,
    FunctionAdapter { // 实现 Observer 接口，通过 FunctionAdapter 暴露被封装的函数
    /**
     * The value is forwarded unchanged, including null when T is nullable.
     */
    override fun onChanged(value: T) { // LiveData 数据变化时的回调
        function(value) // 将最新的值传给被封装的函数
    }

    override fun getFunctionDelegate(): Function<*> = function // 返回被封装的函数

    /**
     * Two wrappers around the same function count as one observer, so a fresh wrapper can stand in
     * for the one that was registered.
     */
    override fun equals(other: Any?): Boolean = // 被封装的函数相同即视为相等
        other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode() // 被封装函数的哈希码
}
