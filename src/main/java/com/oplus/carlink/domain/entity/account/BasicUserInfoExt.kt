/*
 * Immutable account summary of nullable account name, user name and age classification.
 */
package com.oplus.carlink.domain.entity.account

import androidx.annotation.Keep

@Keep
data class BasicUserInfoExt(val accountName: String?, val userName: String?, val classifyByAge: String?)
