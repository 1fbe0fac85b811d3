/*
 * Subclasses AcAccountBaseSdkInitProvider without overriding anything, inheriting all its
 * behavior.
 */
package com.heytap.opluscarlink.account

import com.platform.usercenter.account.ams.provider.AcAccountBaseSdkInitProvider

class AccountSdkProvider : AcAccountBaseSdkInitProvider()
