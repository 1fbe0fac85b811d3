// Stand-in for the account SDK's OAuth result (com.platform.usercenter.account.oauth.beans.AcOAuthResult).
package com.platform.usercenter.account.oauth.beans

class AcOAuthResult(val authCode: String?)
