package com.oplus.carlink.domain.entity.control;

import androidx.annotation.Keep;

/**
 * Class of RequestType. Used to record the type instance of getting the request.
 *
 */
@Keep
public enum RequestType {
    /**
     * ordinal() follows declaration order; adding entries mid-list shifts later ones.
     */
    AUTH,
    SUBSCRIBE,
    ACCOUNT_EXPIRED,
    CHECK_CAR_BIND,
    CHECK_CAR_BIND_WITH_CAR_ID,
    UNBIND,
    CAR_CONTROL_CONNECTED,
    CHECK_CAR_CONTROL_SUPPORT,
    UNKNOWN,
}
