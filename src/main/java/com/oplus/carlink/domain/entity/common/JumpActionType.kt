/*
 * Lists jump action kinds, each paired with its string form.
 */
package com.oplus.carlink.domain.entity.common

import androidx.annotation.Keep

@Keep
enum class JumpActionType(val type : String) {
    REDIRECT("redirect")
}
