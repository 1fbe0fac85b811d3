// Stand-in for the assistant-screen subscribe SDK's callback (com.oplus.assistantscreen.subscribe.ISubscribeCallBack):
// the result code of a card subscribe request.
package com.oplus.assistantscreen.subscribe

fun interface ISubscribeCallBack {
    fun callBack(result: Int)
}
