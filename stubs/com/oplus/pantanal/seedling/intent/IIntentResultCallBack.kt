// Stand-in for the seedling (fluid card) SDK's result callback (com.oplus.pantanal.seedling.intent.IIntentResultCallBack).
package com.oplus.pantanal.seedling.intent

interface IIntentResultCallBack {
    fun onIntentResultCodeCallBack(action: String, intentFlag: Int, resultCode: Int)
}
