// Stand-in for the account SDK's trace upload port (com.platform.usercenter.account.ams.ITraceUploader):
// the host app registers one with AcAccountManager.setTraceUploader.
package com.platform.usercenter.account.ams

interface ITraceUploader {
    fun upload(systemId: String, logTag: String, eventId: String, params: Map<String, String>)
}
